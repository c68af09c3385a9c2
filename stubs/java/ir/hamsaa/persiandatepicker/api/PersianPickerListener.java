// Stand-in for the Persian date picker's listener (ir.hamsaa.persiandatepicker.api.PersianPickerListener), which no registry here serves (JitPack only).
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate pickedDate);

    void onDismissed();
}
