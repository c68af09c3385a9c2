/*
 * A bottom-sheet form for renewing devices: the user picks devices, a period and a payment
 * gateway, enters a name and mobile number, and is sent to the returned payment page in a browser.
 * The arguments bundle fills the fields in onCreate, and onCreateView builds the device spinner,
 * wires the period and gateway radio groups, and starts the gateway-list request. The period
 * listener and itemClick both work out the price shown on the pay button from the selected entries
 * of listVOs and the price kind in mPid. initPay checks the form, posts the selected items, then
 * opens the URL from the response. Network and Picasso callbacks return early once the fragment is
 * detached or its view is gone.
 */
package com.zenleno.www.web_panel;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zenleno.www.R;
import com.zenleno.www.model.BankList;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.model.Payment;
import com.zenleno.www.model.StateVO;
import com.zenleno.www.utility.AppDrawableCompat;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.webservice.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the spinner adapter's click listener, so a device toggle lands in itemClick and
 * refreshes the price label.
 */
public class ExtendPanelDialog extends BottomSheetDialogFragment implements MyAdapter.ItemClickListener {
    private static final String DEFAULT_BASE_URL = "https://panel.example/";
    private static final String ADMIN_BASE_URL = "https://admin.panel.example/";

    private String mPhone;
    private String mPass;
    private LastCars mData;
    private String lastCarName;
    private int mPanel;
    /**
     * Renewal length in months; only 6, 12 and 24 are used, and 12 matches the default price
     * computed in initSpinnerDevices.
     */
    private int period = 12;
    private ProgressBar loading;
    private TextView txtLoading;
    View view;
    private ArrayList<StateVO> listVOs;
    private String mUrl;
    /**
     * Picks the price kind in initTypeOfPrice: 1 is the base price, 2 the VIP price and 3 the
     * guarantee price.
     */
    private int mPid=0;
    /**
     * Gate for initPay; set when the preselected device exists and recomputed on each spinner
     * click.
     */
    boolean isItemSelected=false;
    /**
     * Holds the last price initTypeOfPrice returned, so an mPid outside 1 to 3 repeats that value,
     * or 0 if none was read yet.
     */
    private long mPrice=0;

    /**
     * Name of the chosen gateway sent to the pay call; null or empty blocks payment in initPay.
     */
    private String bank;

    private ProgressBar bankLoading;
    private TextView bankStatus;
    private RadioGroup bankRadioGroup;
    /**
     * True between the start of bankList and its response, so initPay can refuse to pay while
     * gateways are still arriving.
     */
    private boolean isBankListLoading;

    /**
     * Maps the generated id of each gateway radio button to the gateway name, since those buttons
     * are created at runtime with no layout ids.
     */
    private final Map<Integer, String> bankNamesByViewId = new HashMap<>();
    /**
     * Keeps each Picasso target strongly referenced, since Picasso holds targets only weakly, and
     * lets pending logo loads be cancelled later.
     */
    private final List<Target> bankLogoTargets = new ArrayList<>();


    //متغییر ساخت نمونه جدید
    public static ExtendPanelDialog newInstance(
            LastCars mData,
            String lastCarName,
            int Panel,
            String phone,
            String pass,
            String url,
            int pid
    ) {
        // The bundle keys written here must match the ones read back in onCreate, so the values
        // survive the fragment being recreated.
        ExtendPanelDialog fragment = new ExtendPanelDialog();
        Bundle args = new Bundle();
        args.putSerializable("LastCars",mData);
        args.putString("Name", lastCarName);
        args.putString("Phone", phone);
        args.putString("Pass", pass);
        args.putString("URL", url);
        args.putInt("Panel", Panel);
        args.putInt("Pid", pid);

        fragment.setArguments(args);
        return fragment;
    }

    //شروع فرگنت
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all fields keep their defaults, and mData stays null, which
        // initSpinnerDevices then dereferences.
        if (getArguments() != null) {
            mData = (LastCars) getArguments().getSerializable("LastCars");
            lastCarName = getArguments().getString("Name");
            mPanel = getArguments().getInt("Panel");
            mPhone = getArguments().getString("Phone");
            mPass = getArguments().getString("Pass");
            mUrl = getArguments().getString("URL");
            mPid = getArguments().getInt("Pid");

        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    //view ایجاد View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before any content is added to the window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Resizing for the soft keyboard keeps the name and mobile inputs visible while typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //inflate
        view = inflater.inflate(R.layout.dialog_extend_panel, container, false);
        txtLoading = view.findViewById(R.id.txt_pay);
        loading = view.findViewById(R.id.progress_pay);
        bankLoading = view.findViewById(R.id.progress_bank);
        bankStatus = view.findViewById(R.id.txt_bank_status);
        bankRadioGroup = view.findViewById(R.id.radio_group_bank);

        // Runs before the listeners are wired so listVOs exists when the first period change reads
        // it.
        initSpinnerDevices();
        RadioGroup month = view.findViewById(R.id.radio_group_period);
        month.setOnCheckedChangeListener((group, checkedId) -> {
            // For each selected device the yearly price is scaled to the period and summed; e.g.
            // yearly prices 1200000 and 800000 over six months give 600000 + 400000 = 1000000,
            // shown as 100000 after removeLast.
            long allPrice = 0;
            switch (checkedId) {

                //یک سال
                case R.id.r_one_year:
                    period=12;
                    // The label is written only inside the loop, so with nothing selected it keeps
                    // its previous text.
                    for (int i=0;i<listVOs.size();i++){
                        if (listVOs.get(i).isSelected()){
                            allPrice =allPrice+ initTypeOfPrice(i);
                            txtLoading.setText("پرداخت | " + removeLast(allPrice,1) + " تومان");
                        }
                    }
                    break;

                //شش ماه
                case R.id.r_six_months:
                    period=6;
                    for (int i=0;i<listVOs.size();i++){
                        if (listVOs.get(i).isSelected()){
                            // Integer division, so an odd yearly price loses its remainder before
                            // the last digit is dropped.
                            allPrice =allPrice+ initTypeOfPrice(i)/2;
                            txtLoading.setText("پرداخت | " + removeLast(allPrice,1) + " تومان");
                        }
                    }

                    break;

                //دو سال
                case R.id.r_two_year:
                    period=24;
                    for (int i=0;i<listVOs.size();i++){
                        if (listVOs.get(i).isSelected()){
                            allPrice =allPrice+ initTypeOfPrice(i)*2;
                            txtLoading.setText("پرداخت | " + removeLast(allPrice,1) + " تومان");
                        }
                    }

                    break;
            }
        });

        // Maps the checked radio id back to a gateway name; an id missing from the map sets bank
        // to null.
        bankRadioGroup.setOnCheckedChangeListener((group, checkedId) ->
                bank = bankNamesByViewId.get(checkedId));

        // Starts the gateway request; the pay button stays blocked until it finishes.
        bankList();

        //پرداخت
        ((LinearLayout) view.findViewById(R.id.btn_pay)).setOnClickListener(v -> initPay());

        return view;
    }

    //لیست بانک
    private void bankList() {
        showBankListLoading(true);
        // The gateway list lives on the admin host, so the shared base URL is switched only while
        // the call object is built.
        WebBase.baseUrl =ADMIN_BASE_URL;
        Call<List<BankList>> call;
        try {
            //لیست بانک ها
            call = ((WebService) Web.getInstance().getWebService()).PaymentMethod();
        } finally {
            // Restored in finally so a failure while building the call does not leave later
            // requests on the admin host.
            WebBase.baseUrl = DEFAULT_BASE_URL;
        }

        call.enqueue(new Callback<List<BankList>>() {
            @Override
            public void onResponse(Call<List<BankList>> call, Response<List<BankList>> response) {
                // The answer can arrive after the sheet was closed; touching views then would
                // fail.
                if (!isAdded() || view == null) {
                    return;
                }

                List<BankList> result = response.body();
                // An empty list is treated like an error so the user sees a message instead of an
                // empty radio group.
                if (response.isSuccessful() && result != null && !result.isEmpty()) {
                    showBankList(result);
                } else {
                    showBankListError("درگاه پرداختی در دسترس نیست.");
                }
            }

            @Override
            public void onFailure(Call<List<BankList>> call, Throwable t) {
                if (!isAdded() || view == null) {
                    return;
                }

                showBankListError("دریافت فهرست درگاه‌های پرداخت ناموفق بود.");
            }
        });
    }

    //لیست ایتم
    private void initSpinnerDevices() {
        // Index 0 is a placeholder with no id or price, so device positions in listVOs start at 1
        // and match the spinner rows.
        listVOs =new ArrayList<>();

        StateVO stateVO=new StateVO();
        stateVO.setTitle("انتخاب کنید");
        listVOs.add(stateVO);
        for (int i=0;i<mData.getData().size();i++){
            StateVO stateVO1=new StateVO();
            stateVO1.setId(mData.getData().get(i).getDeviceID());
            stateVO1.setTitle(mData.getData().get(i).getName());
            stateVO1.setPrice(mData.getData().get(i).getPrice());
            stateVO1.setVipPrice(mData.getData().get(i).getVipPrice());
            stateVO1.setGuaranteePrice(mData.getData().get(i).getGuaranteePrice());
            // Preselects the device whose name matches lastCarName; several devices with that name
            // are all selected.
            stateVO1.setSelected(mData.getData().get(i).getName().equals(lastCarName));
            if (mData.getData().get(i).getName().equals(lastCarName)){
                isItemSelected=true;
            }
            listVOs.add(stateVO1);
        }
        Spinner spinner = view.findViewById(R.id.spinner);
        MyAdapter adapter=new MyAdapter(getActivity(),0,listVOs);
        adapter.setClickListener(this);
        spinner.setAdapter(adapter);


        // Sets the initial one-year price of the preselected device; the period check always
        // passes here because period starts at 12.
        for (int i=0;i<listVOs.size();i++){
            if (listVOs.get(i).getTitle().equals(lastCarName)&&period==12){
                if (listVOs.get(i).isSelected()){
                    txtLoading.setText("پرداخت | " + removeLast(initTypeOfPrice(i),1) + " تومان");
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: gateways still loading, no gateway, no
     * device, empty name, empty family name, empty mobile, then a mobile not starting with 09.
     */
    private void initPay() {
        EditText name = view.findViewById(R.id.input_name);
        EditText family = view.findViewById(R.id.input_family);
        EditText mobile = view.findViewById(R.id.input_mobile);

        if (isBankListLoading) {
            Toast.makeText(getActivity(), "درگاه‌های پرداخت در حال دریافت هستند.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(bank)) {
            Toast.makeText(getActivity(), "درگاه پرداختی در دسترس نیست.", Toast.LENGTH_SHORT).show();
            return;
        }


        //شرط ها
        {

            if (!isItemSelected) {
                Toast.makeText(getActivity(), "حداقل یک دستگاه را برای تمدید انتخاب کنید.", Toast.LENGTH_SHORT).show();
                return;
            }

            //نام
            if (name.length() == 0) {
                name.setError("نام خود را وارد کنید.");
                name.requestFocus();
                return;
            }

            //نام خانوادگی
            if (family.length() == 0) {
                family.setError("نام خانوادگی خود را وارد کنید.");
                family.requestFocus();
                return;
            }

            //شماره همراه
            if (mobile.length() == 0) {
                mobile.setError("شماره همراه خود را وارد کنید.");
                mobile.requestFocus();
                return;
            }

            //وضعیت شماره موبایل
            if (mobile.length() > 0 && !mobile.getText().toString().startsWith("09")) {
                mobile.setError("شماره همراه خود را صحیح وارد کنید.(09)");
                mobile.requestFocus();
                return;
            }

        }

        //حالت بارگذاری کلیک
        showLoading(true);

        //ایتم
        ArrayList<JsonObject> allItem = new ArrayList<>();
        // Each selected device becomes an object with id, period and pid; the list's string form
        // is sent as the items parameter.
        for (int i = 0; i < listVOs.size(); i++) {
            if (listVOs.get(i).isSelected()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", listVOs.get(i).getId());
                item.addProperty("period", period);
                item.addProperty("pid", mPid);
                allItem.add(item);
            }
        }

        //اگر یو آر ال ست نشده بود متد را اجرا نمی کنیم
        if (TextUtils.isEmpty(mUrl)) {
            showLoading(false);
            return;
        }


        //ست یو آر ال
        WebBase.baseUrl = mUrl;

        //فراخوانی متد
        ((WebService) Web.getInstance().getWebService()).pay(get_user(), get_pass(), String.valueOf(allItem), name.getText().toString(), family.getText().toString(), mobile.getText().toString(), bank,"Android")
                .enqueue(new Callback<Payment>() {
                    @Override
                    public void onResponse(Call<Payment> call, Response<Payment> response) {
                        // The sheet can be closed before the answer arrives; with no activity
                        // left there is nothing to open or show.
                        if (!isAdded() || view == null) {
                            return;
                        }
                        showLoading(false);

                        // A successful reply without data counts as an unknown error; with data,
                        // its URL is resolved through WebBase.url and opened in a browser.
                        if (response.isSuccessful()) {
                            Payment result = response.body();

                            if (result == null || result.getData() == null) {
                                Toast.makeText(getActivity(), "خطای نا معلوم.", Toast.LENGTH_SHORT).show();
                            } else {
                                //باز کردن درگاه پرداخت
                                try {
                                    Intent shaparak = new Intent(Intent.ACTION_VIEW);
                                    shaparak.setData(Uri.parse(WebBase.url(result.getData().getUrl())));
                                    // The sheet closes only after the browser starts, so a missing
                                    // browser leaves the form open with a toast.
                                    startActivity(shaparak);

                                    //بستن شیت
                                    if (getDialog() != null) {
                                        getDialog().dismiss();
                                    }

                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), "خطای نا معلوم.", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        // Checked separately from isSuccessful, so a 404 opens the blocking error
                        // dialog while other error codes only restore the label.
                        if (response.code() == 404) {
                            //خطای 404
                            showDigErrorFor(ExtendPanelDialog.this);
                        }

                    }

                    @Override
                    public void onFailure(Call<Payment> call, Throwable t) {
                        if (!isAdded() || view == null) {
                            return;
                        }
                       // Unlike onResponse, the failure path restores the label through the static
                       // helper before showing the toast.
                       showLoadingFor(ExtendPanelDialog.this,false);
                        Toast.makeText(getActivity(), "خطای نا معلوم.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //دیو ارور
    public static void showDigErrorFor(ExtendPanelDialog fragment) {
        fragment.digError();
    }

    public static void showBankListFor(ExtendPanelDialog fragment, List<BankList> bankList) {
        fragment.showBankList(bankList);
    }

    public static void showBankListErrorFor(ExtendPanelDialog fragment, String message) {
        fragment.showBankListError(message);
    }

    /**
     * The dialog cannot be cancelled by back or outside taps; its OK button closes both this
     * dialog and the sheet.
     */
    private void digError() {
        Dialog dialog = new Dialog(getActivity(), R.style.Digtheme);
        dialog.setContentView(R.layout.dig_error_404);
        dialog.setCancelable(false);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getDialog().dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Clears earlier buttons and bank so initPay blocks payment while the message is shown.
     */
    private void showBankListError(String message) {
        showBankListLoading(false);
        clearBankChoices();
        bankRadioGroup.setVisibility(View.GONE);
        bankStatus.setText(message);
        bankStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the spinner hides both the radio group and the status text; hiding it leaves them
     * for the caller to set.
     */
    private void showBankListLoading(boolean loading) {
        isBankListLoading = loading;
        bankLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            bankRadioGroup.setVisibility(View.GONE);
            bankStatus.setVisibility(View.GONE);
        }
    }

    private void showBankList(List<BankList> bankList) {
        showBankListLoading(false);
        bankStatus.setVisibility(View.GONE);
        bankRadioGroup.setVisibility(View.VISIBLE);
        clearBankChoices();

        // Sorting a copy leaves the caller's list unchanged; null entries and entries with
        // non-numeric order go last, and Collections.sort keeps server order among equal keys.
        List<BankList> sortedBankList = new ArrayList<>(bankList);
        Collections.sort(sortedBankList, Comparator.comparingInt(
                item -> item == null ? Integer.MAX_VALUE : getBankOrder(item)));

        for (BankList bank : sortedBankList) {
            // Entries without a name are skipped, since the name is both the button label and the
            // value sent as bank.
            if (bank == null || TextUtils.isEmpty(bank.getName())) {
                continue;
            }

            // Generated ids keep the buttons unique inside the RadioGroup so check() and the id
            // map work.
            int viewId = View.generateViewId();
            RadioButton radioButton = new RadioButton(requireContext());
            radioButton.setId(viewId);
            radioButton.setText(bank.getName());
            radioButton.setTextColor(getResources().getColor(android.R.color.black));
            // Text is aligned right and the logo is placed on the right edge in loadBankLogo.
            radioButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            radioButton.setCompoundDrawablePadding(dpToPx(10));

            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(46)
            );
            params.setMargins(0, 0, 0, dpToPx(10));
            bankRadioGroup.addView(radioButton, params);

            bankNamesByViewId.put(viewId, bank.getName());

            String logoUrl = getBankLogoUrl(bank);
            if (logoUrl != null) {
                loadBankLogo(radioButton, logoUrl);
            }
        }

        // All entries may have been skipped, which leaves nothing to choose.
        if (bankRadioGroup.getChildCount() == 0) {
            showBankListError("درگاه پرداختی در دسترس نیست.");
            return;
        }

        // The first button after sorting, the lowest order value, becomes the default; bank is set
        // directly as well, since check() only reaches the listener if the id changes.
        int firstBankViewId = bankRadioGroup.getChildAt(0).getId();
        bank = bankNamesByViewId.get(firstBankViewId);
        bankRadioGroup.check(firstBankViewId);
    }

    /**
     * Cancels logo loads first so a late bitmap is not applied to a removed button.
     */
    private void clearBankChoices() {
        clearBankLogoRequests();
        bankNamesByViewId.clear();
        bankRadioGroup.removeAllViews();
        bank = null;
    }

    private void clearBankLogoRequests() {
        for (Target target : bankLogoTargets) {
            Picasso.get().cancelRequest(target);
        }
        bankLogoTargets.clear();
    }

    private void loadBankLogo(RadioButton radioButton, String logoUrl) {
        // The target sets the bitmap as the right-hand drawable; a failed load leaves the
        // text-only button.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Late bitmaps are dropped once the view is destroyed.
                if (!isAdded() || view == null) {
                    return;
                }

                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Keep the radio button text available even if the logo fails to load.
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // Kept before load() so the target stays referenced while Picasso works.
        bankLogoTargets.add(target);
        Picasso.get()
                .load(WebBase.url(logoUrl))
                .resize(dpToPx(110), dpToPx(40))
                .centerInside()
                .into(target);
    }

    /**
     * Only the first gallery image is used; a missing gallery or empty path gives null and no
     * logo.
     */
    private String getBankLogoUrl(BankList bank) {
        List<BankList.GalleryBankList> gallery = bank.getGallery();
        if (gallery == null || gallery.isEmpty() || TextUtils.isEmpty(gallery.get(0).getPath())) {
            return null;
        }

        String logoPath = gallery.get(0).getPath();
        // A relative path is joined to the admin base with one leading slash removed; e.g.
        // /img/a.png becomes the admin base followed by img/a.png.
        if (!logoPath.startsWith("http://") && !logoPath.startsWith("https://")) {
            if (logoPath.startsWith("/")) {
                logoPath = logoPath.substring(1);
            }
            logoPath = ADMIN_BASE_URL + logoPath;
        }

        return logoPath;
    }

    private int getBankOrder(BankList bank) {
        try {
            // Integer.parseInt throws NumberFormatException on null as well, so a missing order
            // also sorts last.
            return Integer.parseInt(bank.getOrder());
        } catch (NumberFormatException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    private int dpToPx(int dp) {
        // Multiplies by screen density and rounds; at density 2.0, 46 dp gives 92 px and 10 dp
        // gives 20 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDestroyView() {
        // Cancelling logo loads and nulling view make every late callback stop at its view == null
        // check.
        clearBankLogoRequests();
        view = null;
        super.onDestroyView();
    }

    public static void showLoadingFor(ExtendPanelDialog fragment, boolean show) {
        fragment.showLoading(show);
    }

    //حالت بارگذاری
    private void showLoading(boolean show) {
        // The label and the spinner share the pay button, so exactly one of them is visible.
        txtLoading.setVisibility(show ? View.GONE : View.VISIBLE);
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //حذف رشته
    public String removeLast(long txt, int count){
        String txtString = String.valueOf(txt);
        // Drops the last count characters of the number's text; e.g. removeLast(1250000, 1) gives
        // "125000". String.valueOf never returns null here, so the check matters only for an empty
        // string.
        return !(null == txtString || txtString.isEmpty()) ? txtString.substring(0, txtString.length() - count) : txtString ;
    }


    @Override
    public void itemClick(ArrayList<StateVO> listDevice, int pos) {
        // Recomputes from scratch on each click: resets the flag, sums scaled prices of every
        // selected entry and turns the button orange; if nothing is selected it shows a plain gray
        // label.
        long itemPrice=0;
        isItemSelected=false;
        //دستگاه
        for (int i=0;i<listDevice.size();i++){
            // Prices are read by index from listVOs, so this relies on listDevice having the same
            // order as listVOs.
            if (listDevice.get(i).isSelected()) {
                if (period==6) {
                    itemPrice =itemPrice+ initTypeOfPrice(i)/2;
                }
                else if (period == 12) {
                    itemPrice = itemPrice +initTypeOfPrice(i);

                }
                else if (period == 24) {
                    itemPrice = itemPrice + initTypeOfPrice(i) * 2;

                }
                // Written inside the loop so the last selected entry leaves the full total, as in
                // the period listener.
                txtLoading.setText("پرداخت | " + removeLast(itemPrice,1) + " تومان");
                txtLoading.setBackground(AppDrawableCompat.getDrawable(getActivity(), R.drawable.rounded_narenji));
                isItemSelected=true;
            }


        }

        if (!isItemSelected){
            txtLoading.setText("پرداخت");
            txtLoading.setBackground(AppDrawableCompat.getDrawable(getActivity(), R.drawable.rounded_gray));
        }

    }

    /**
     * Returns the price of entry u for the kind in mPid, e.g. mPid 2 with a VIP price of 500000
     * returns 500000; the placeholder at index 0 has no price set.
     */
    private Long initTypeOfPrice(int u){
        switch (mPid) {
            case 1:
                mPrice = listVOs.get(u).getPrice();
                break;
            case 2:
                mPrice = listVOs.get(u).getVipPrice();
                break;
            case 3:
                mPrice = listVOs.get(u).getGuaranteePrice();
                break;
        }

        return mPrice;
    }

    //نام کاربری و رمز عبور
    private String get_user() {
        // Credentials are passed in the arguments and sent with the pay request.
        return mPhone;
    }
    private String get_pass() {
        return mPass;
    }
}
