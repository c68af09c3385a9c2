package com.zenleno.www.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the offline map the stand-in serves: a mapsforge binary map file (format version 3) of a
 * small area, with one sub-file whose tiles are all empty.
 */
final class OfflineMap {

    // 14, so the tile index alone passes the app's rule that a map file is larger than 1024 bytes
    private static final int BASE_ZOOM = 14;

    private OfflineMap() {
    }

    static byte[] write(double minLat, double minLon, double maxLat, double maxLon, long createdMillis) throws IOException {
        // tile grid of the area at the base zoom level; the index has one 5-byte entry per tile
        int tiles = (tileX(maxLon) - tileX(minLon) + 1) * (tileY(minLat) - tileY(maxLat) + 1);
        int indexSize = tiles * 5;
        byte[] header = header(minLat, minLon, maxLat, maxLon, createdMillis, 0, 0);
        long start = header.length;
        header = header(minLat, minLon, maxLat, maxLon, createdMillis, start, start + indexSize);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header);
        // every entry points just past the index: each tile is empty (its offset equals the next's)
        for (int i = 0; i < tiles; i++) {
            long offset = indexSize;
            for (int shift = 32; shift >= 0; shift -= 8) {
                file.write((int) (offset >>> shift) & 0xff);
            }
        }
        return file.toByteArray();
    }

    private static byte[] header(double minLat, double minLon, double maxLat, double maxLon, long createdMillis,
                                 long subFileStart, long fileSize) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);                                   // file version
        out.writeLong(fileSize);
        out.writeLong(createdMillis);
        out.writeInt(micro(minLat));
        out.writeInt(micro(minLon));
        out.writeInt(micro(maxLat));
        out.writeInt(micro(maxLon));
        out.writeShort(256);                               // tile size
        string(out, "Mercator");
        out.writeByte(0x40 | 0x20 | 0x04);                 // start position, start zoom, created by
        out.writeInt(micro((minLat + maxLat) / 2));
        out.writeInt(micro((minLon + maxLon) / 2));
        out.writeByte(BASE_ZOOM);
        string(out, "zenleno tracking-server stand-in");
        out.writeShort(0);                                 // POI tags
        out.writeShort(0);                                 // way tags
        out.writeByte(1);                                  // zoom intervals
        out.writeByte(BASE_ZOOM);
        out.writeByte(0);                                  // minimal zoom level
        out.writeByte(21);                                 // maximal zoom level
        out.writeLong(subFileStart);
        out.writeLong(fileSize - subFileStart);
        out.flush();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
        new DataOutputStream(header).writeInt(bytes.size()); // header size after this field
        header.write(bytes.toByteArray());
        return header.toByteArray();
    }

    /** A UTF-8 string after its length as an unsigned variable-byte number (the lengths here are under 128). */
    private static void string(DataOutputStream out, String text) throws IOException {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeByte(utf8.length);
        out.write(utf8);
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1_000_000);
    }

    private static int tileX(double lon) {
        return (int) Math.floor((lon + 180) / 360 * (1 << BASE_ZOOM));
    }

    private static int tileY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return (int) Math.floor(y * (1 << BASE_ZOOM));
    }
}
