// Stand-in for the Persian date picker's listener (ir.hamsaa PersianPickerListener) under its obfuscated name r5.b_2, which no registry here serves; the names are kept.
package r5;

public interface b_2 {
    void onDateSelected(a_2 pickedDate);

    void onDismissed();
}
