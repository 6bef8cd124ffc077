/*
 * Shows a form for creating a new shipping address or editing an existing one, picking which mode
 * from the "tag" intent extra. Country data comes from a single JSON object in the first row of
 * the country content provider, and loadCountries, showStateDialog and the country dialog each
 * re-query and parse it. In add mode a background thread loads the country list and posts the
 * first entry back as the default. In edit mode the fields are filled from the passed
 * ShippingAddress and the thread only resolves the country name. Submission validates the fields
 * in a fixed order, then sends them through UserBusinessUtil, and finishes with RESULT_OK only
 * when the callback reports "1".
 */
package com.valvato.app.sammydress.view.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.db.CountryUri;
import com.valvato.app.sammydress.googleanalytics.AnalyticsHelper;
import com.valvato.app.sammydress.mode.Country;
import com.valvato.app.sammydress.mode.ShippingAddress;
import com.valvato.app.sammydress.object.NameComparator;
import com.valvato.app.sammydress.object.PageCallback;
import com.valvato.app.sammydress.utils.SammydressUtils;
import com.valvato.app.sammydress.utils.UserBusinessUtil;
import com.valvato.app.sammydress.view.activity.base.BaseActivity;
import com.valvato.library.util.log.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加或编辑地址页面
 */

public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "AddOrEditAddressActivity";

    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText addressLine1Edit;
    EditText addressLine2Edit;
    TextView countryText;
    TextView stateText;
    EditText cityEdit;
    EditText zipCodeEdit;
    EditText phoneEdit;
    String countryName;//当前选择的国家名字
    /**
     * Id of the selected country and the value actually submitted as the country. The visible
     * country text is only used for validation logging; this id is also the key used to look up
     * the state list.
     */
    String regionId;
    /**
     * Assigned only in edit mode from the passed address, so in add mode it stays null when passed
     * to editAddress.
     */
    String addressId;
    /**
     * Created during field initialisation on the main thread, so runnables posted to it from the
     * loader threads run on the UI thread where views may be touched.
     */
    Handler handler2 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_add_address);
        // Views must be bound before setupFromIntent, which writes into them straight away.
        initViews();
        setupFromIntent();
    }

    /**
     * Enables the up button, binds every form view and wires the country and state views to open
     * their pickers through onClick.
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        firstNameEdit = (EditText) findViewById(R.id.firstname_edittext);
        lastNameEdit= (EditText) findViewById(R.id.lastname_edittext);
        addressLine1Edit= (EditText) findViewById(R.id.address_line1_edittext);
        addressLine2Edit= (EditText) findViewById(R.id.address_line2_edittext);
        countryText= (TextView) findViewById(R.id.country_textview);
        countryText.setOnClickListener(this);
        stateText= (TextView) findViewById(R.id.state_province_region_edittext);
        stateText.setOnClickListener(this);
        // The state field can become a typed entry when a country has no state list, so the
        // keyboard's Next action moves focus to the city field explicitly and consumes the event.
        stateText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug(LOG_TAG,"state actionId-->"+actionId);
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Logger.debug(LOG_TAG,"下一步");
                    cityEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });

        cityEdit= (EditText) findViewById(R.id.city_edittext);
        zipCodeEdit= (EditText) findViewById(R.id.zip_code_edittext);
        phoneEdit= (EditText) findViewById(R.id.phone_number_edittext);
        // Sets the phone keyboard in code rather than relying on the layout.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The Done action on the phone field submits the form, the same as the toolbar menu item.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        submitAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returns true for every action id, not only Done, so the phone field consumes all
                // editor actions.
                return true;
            }
        });
    }

    /**
     * 设置界面到编辑的数据
     */
    private void setupFromIntent() {
        Intent intent = getIntent();
        // "0" selects add mode and "1" selects edit mode; any other value leaves the form empty,
        // and only the analytics screen view is sent.
        String tag = intent.getStringExtra("tag");
        if ("0".equals(tag)) {//进入得添加地址界面
            setToolbarTitle(resources.getString(R.string.add_shipping_address));
            showLoading();
            // Country parsing reads the content provider, so it runs off the UI thread while the
            // loading indicator is shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Country> countries = loadCountries();
                    if (countries != null && countries.size() > 0) {
                        // Index 0 is the first pinned country that loadCountries inserts ahead of
                        // the sorted list, so it becomes the default selection.
                        final Country country = countries.get(0);
                        final String uniqueState = country.getState();
                        // View and field updates are posted back through handler2 so they run on
                        // the UI thread.
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideLoading();
                                    String name = country.getRegionName();
                                    countryName = name;
                                    countryText.setText(name);
                                    //获取该国家对应的region_id
                                    regionId = country.getRegionId();
                                    Logger.debug(LOG_TAG, "根据region_id匹配国家成功");

                                    // The state value is a JSON array string; only its first entry
                                    // is prefilled, and the user can change it through
                                    // showStateDialog.
                                    if (uniqueState != null && !"".equals(uniqueState)) {
                                        JSONArray stateArray = new JSONArray(uniqueState);
                                        stateText.setText(stateArray.optString(0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // With no countries the indicator must still be hidden, otherwise it would
                        // stay on screen.
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                }
            }).start();



        } else if ("1".equals(tag)) {//进入得编辑地址界面
            setToolbarTitle(resources.getString(R.string.edit_shipping_address));
            showLoading();
            //初始化界面
            ShippingAddress address= (ShippingAddress) intent.getSerializableExtra("address_obj");
            Logger.debug(LOG_TAG, "待编辑地址-->" + address);
            // Each form field is filled directly from the serialized address passed in the intent.
            firstNameEdit.setText(address.getFirstname());
            lastNameEdit.setText(address.getLastname());
            addressLine1Edit.setText(address.getAddressline1());
            addressLine2Edit.setText(address.getAddressline2());
            stateText.setText(address.getProvince());
            cityEdit.setText(address.getCity());
            zipCodeEdit.setText(address.getZipcode());
            phoneEdit.setText(address.getTel());
            addressId=address.getAddressId();
            // The stored country field holds the region id, not a display name, so the name is
            // looked up against the loaded countries below.
            regionId=address.getCountry();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Country> countries = loadCountries();
                    // Records whether a posted runnable will hide the indicator, so the fallback
                    // post below runs only when nothing matched.
                    boolean matched = false;

                    for (int i = 0; i < countries.size(); i++) {
                        final Country country = countries.get(i);
                        // This local shadows the field of the same name, which is why the
                        // comparison below qualifies the field with the outer class.
                        String regionId = country.getRegionId();
                        // An empty stored id never matches, so no country name is shown for it.
                        if (!"".equals(AddOrEditAddressActivity.this.regionId) && AddOrEditAddressActivity.this.regionId.equals(country.getRegionId())) {
                            handler2.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    String name = country.getRegionName();
                                    countryText.setText(name);
                                    countryName = name;
                                    Logger.debug(LOG_TAG, "根据region_id匹配国家成功");
                                }
                            });

                            // Stops after the first match, so exactly one runnable is posted for a
                            // successful lookup.
                            matched = true;
                            break;
                        }
                    }
                    // Hides the indicator when no id matched; countryText stays empty and
                    // countryName stays null in that case.
                    if (!matched) {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                }
            }).start();

        }

        // Sent once per creation in every mode, after the background work has been started but not
        // finished.
        AnalyticsHelper.getInstance().sendScreenView(context,getResources().getString(R.string.screen_name_add_or_edit_address),null);
    }

    /**
     * 从数据库加载国家信息
     */
    @NonNull
    private List<Country> loadCountries() {
        // Builds the picker's country list: every entry except nine pinned region ids is collected
        // and sorted with NameComparator, then the pinned ones are inserted at positions 0 to 8 in
        // a fixed order. Any exception is caught, and the list is returned as far as it had been
        // built.
        Logger.debug(LOG_TAG, "初始化国家相关信息");
        Cursor cursor = null;
        List<Country> list = new LinkedList<Country>();
        try {
            // Only the first row of the provider's result is used; the whole country table lives
            // in one JSON object column.
            cursor = getContentResolver().query(CountryUri.CONTENT_URI, null, null, null, null);
            Logger.debug(LOG_TAG, "国家数据总数---->" + cursor.getCount());

            cursor.moveToFirst();
            String country_list_jsonobject = cursor.getString(cursor.getColumnIndex("country_list_jsonobject"));
            Logger.debug(LOG_TAG, "国家地址信息:" + country_list_jsonobject);
            // The top-level keys of this object are looked up by region id in buildCountry,
            // showStateDialog and the country dialog.
            JSONObject object2 = new JSONObject(country_list_jsonobject);
            Iterator<String> keys = object2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = object2.optJSONObject(key);
                String region_id = jsonObject.optString("region_id");
                // Pinned ids are skipped here so that each appears only once, in its fixed slot,
                // after sorting.
                if ("41".equals(region_id) || "13".equals(region_id) || "11".equals(region_id) || "40".equals(region_id) || "12".equals(region_id) || "23".equals(region_id) || "32".equals(region_id) || "28".equals(region_id) || "18".equals(region_id)) {//指定的国家先排除，后面单独添加
                    continue;
                }
                Country country = new Country();
                country.setKey(key);
                country.setRegionId(region_id);
                country.setUniqueId(jsonObject.optString("unique_id"));
                country.setShipping(jsonObject.optString("shipping"));
                country.setRegionName(jsonObject.optString("region_name"));
                country.setPayment(jsonObject.optString("payment"));
                // Unlike the other fields this uses getString, which throws on a missing
                // region_code; the catch below then ends the loop with the countries collected so
                // far.
                country.setRegionCode(jsonObject.getString("region_code"));
                country.setState(jsonObject.optString("state"));
                country.setIsDelete(jsonObject.optString("is_delete"));
                country.setCode(jsonObject.optString("code"));
                list.add(country);
            }

            // Sorting happens before the pinned countries are inserted, so they stay at the top
            // instead of being sorted among the rest.
            Collections.sort(list, new NameComparator());
            //指定的国家放在排序后的国家前面
            list.add(0, buildCountry("41",object2));
            // Each insert lands at the next index, so the pinned countries end up in the order
            // written, for example "41" at 0 and "18" at 8.
            list.add(1, buildCountry("13",object2));
            list.add(2, buildCountry("11",object2));
            list.add(3, buildCountry("40",object2));
            list.add(4, buildCountry("12",object2));
            list.add(5, buildCountry("23",object2));
            list.add(6, buildCountry("32",object2));
            list.add(7, buildCountry("28",object2));
            list.add(8, buildCountry("18",object2));


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Declared non-null: the list is always created before the try, so callers get an empty or
        // partial list on failure rather than null.
        return list;
    }

    /**
     * Builds a Country for one pinned id, reading its entry under the top-level key equal to that
     * id, so key and regionId are the same value.
     */
    private Country buildCountry(String regionId,JSONObject json) {
        Country country = new Country();
        // optJSONObject returns null for an absent key; the next dereference then throws, and the
        // exception is handled by loadCountries' catch.
        JSONObject jsonObject = json.optJSONObject(regionId);
        country.setKey(regionId);
        country.setRegionId(regionId);
        country.setUniqueId(jsonObject.optString("unique_id"));
        country.setShipping(jsonObject.optString("shipping"));
        country.setRegionName(jsonObject.optString("region_name"));
        country.setPayment(jsonObject.optString("payment"));
        country.setRegionCode(jsonObject.optString("region_code"));
        country.setState(jsonObject.optString("state"));
        country.setIsDelete(jsonObject.optString("is_delete"));
        country.setCode(jsonObject.optString("code"));
        return country;
    }

    /**
     * 提交添加或修改地址
     */
    private void submitAddress() {
        // Reads and trims every field, validates them, then sends one editAddress call; the server
        // result decides whether the activity closes.
        try {
            String firstname = firstNameEdit.getText().toString().trim();
            String lastname = lastNameEdit.getText().toString().trim();
            String addressline1 = addressLine1Edit.getText().toString().trim();
            String addressline2 = addressLine2Edit.getText().toString().trim();
            String country = countryText.getText().toString().trim();
            String province = stateText.getText().toString().trim();
            String city = cityEdit.getText().toString().trim();
            String zipcode = zipCodeEdit.getText().toString().trim();
            String tel = phoneEdit.getText().toString().trim();

            // On the first failing rule validateForm has already shown the message and moved
            // focus, so this method just returns.
            if (!validateForm(firstname, lastname, addressline1, addressline2, country, province, city, zipcode, tel)) {
                Logger.debug(LOG_TAG, "表单验证不成功，不执行相关操作");
                return;
            }
            Logger.debug(LOG_TAG, "表单验证成功，执行相关操作");
            showLoading();
            // The region id is sent, not the country text. The addressId argument is what
            // distinguishes an edit from an add on the calling side.
            UserBusinessUtil.getInstance().editAddress(context, firstname, lastname, addressline1, addressline2, regionId, province, city, zipcode, tel, addressId, new PageCallback() {
                @Override
                public void loadUrl(String result) {
                    try {
                        hideLoading();
                        // Only the exact result "1" counts as success; any other string shows the
                        // failure toast and keeps the form open for correction.
                        if ("1".equals(result)) {
                            Logger.debug(LOG_TAG, "添加或编辑地址成功,result-->" + result);
                            showToast(resources.getString(R.string.add_or_edit_address_success), Toast.LENGTH_SHORT);
                            // RESULT_OK is set before finish so the calling screen receives it.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(resources.getString(R.string.add_or_edit_address_fail), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loadPage(int errorcode, String body) {

                    try {
                        // loadPage is the error path of PageCallback; the error code is not
                        // inspected, and the same failure toast is shown.
                        Logger.debug(LOG_TAG, "添加或编辑地址失败,result-->" + body);
                        hideLoading();
                        showToast(resources.getString(R.string.add_or_edit_address_fail), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验提交的表单内容，不通过时提示并聚焦到对应的输入框
     */
    private boolean validateForm(String firstname, String lastname, String addressline1, String addressline2, String country, String province, String city, String zipcode, String tel) {
        // Checks the fields in a fixed order and stops at the first failure, showing its message
        // and focusing that field. Length checks run on the trimmed strings.
        Logger.debug(LOG_TAG, "firstName:" + firstname + ",lastName:" + lastname + ",addressLine1:" + addressline1 + ",addressLine2:" + addressline2
                + ",countryName:" + country + ",stateOrMore:" + province + ",city:" + city + ",zipCode:" + zipcode + ",phoneNum:" + tel);

        // Separate minimum checks give an empty field and a one-character field different
        // messages. For example, "A" passes this check but fails the next one and shows tips_2.
        if (firstname.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_firstname_tips_1), firstNameEdit);
            return false;
        }
        // Together with the check below, a valid first name is 2 to 35 characters long with no
        // digit.
        if (firstname.length() < 2) {
            showFieldError(resources.getString(R.string.address_errormsg_firstname_tips_2), firstNameEdit);
            return false;
        }
        if (firstname.length() > 35) {
            showFieldError(resources.getString(R.string.address_errormsg_firstname_tips_3), firstNameEdit);
            return false;
        }
        // The digit check runs only after the length checks pass, so "J0" reaches it and fails
        // here.
        if (SammydressUtils.getInstance().containsDigit(firstname)) {
            showFieldError(resources.getString(R.string.address_errormsg_firstname_tips_4), firstNameEdit);
            return false;
        }


        if (lastname.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_lastname_tips_1), lastNameEdit);
            return false;
        }
        if (lastname.length() < 2) {
            showFieldError(resources.getString(R.string.address_errormsg_lastname_tips_2), lastNameEdit);
            return false;
        }
        if (lastname.length() > 35) {
            showFieldError(resources.getString(R.string.address_errormsg_lastname_tips_3), lastNameEdit);
            return false;
        }

        if (SammydressUtils.getInstance().containsDigit(lastname)) {
            showFieldError(resources.getString(R.string.address_errormsg_lastname_tips_4), lastNameEdit);
            return false;
        }

        if (addressline1.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_addressline1_tips_1), addressLine1Edit);
            return false;
        }
        if (addressline1.length() < 2) {
            showFieldError(resources.getString(R.string.address_errormsg_addressline1_tips_2), addressLine1Edit);
            return false;
        }
        if (addressline1.length() > 35) {
            showFieldError(resources.getString(R.string.address_errormsg_addressline1_tips_3), addressLine1Edit);
            return false;
        }
        // City only has to be non-empty; the zip code needs at least 2 characters.
        if (city.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_city_tips_1), cityEdit);
            return false;
        }

        if (zipcode.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_zipcode_tips_1), zipCodeEdit);
            return false;
        }
        if (zipcode.length() < 2) {
            showFieldError(resources.getString(R.string.address_errormsg_zipcode_tips_2), zipCodeEdit);
            return false;
        }

        if (tel.length() < 1) {
            showFieldError(resources.getString(R.string.address_errormsg_phonenum_tips_1), phoneEdit);
            return false;
        }

        // A phone number shorter than 7 characters fails, for example "12345" (length 5) shows
        // tips_2.
        if (tel.length() < 7) {
            showFieldError(resources.getString(R.string.address_errormsg_phonenum_tips_2), phoneEdit);
            return false;
        }

        // Reached only when every check above has passed.
        return true;
    }

    /**
     * Uses a long toast so the message stays visible while focus moves to the field that failed.
     */
    private void showFieldError(String message, EditText editText) {
        showToast(message, Toast.LENGTH_LONG);
        editText.requestFocus();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_or_edit_address, menu);
        return true;
    }

    @Override
    public boolean onToolbarMenuItemSelected(@IdRes int id, @NonNull MenuItem item) {
        // Submits on the save item but still falls through to the base handler for any remaining
        // handling.
        if (id == R.id.menu_add_or_edit_address) {
            submitAddress();
        }

        return super.onToolbarMenuItemSelected(id, item);
    }

    @Override
    public void onClick(View v) {
        // Only the country and state views are registered with this listener in initViews.
        int i = v.getId();
        if (i == R.id.country_textview) {
            showCountryDialog();

        } else if (i == R.id.state_province_region_edittext) {
            showStateDialog();

        }
    }

    /**
     * 1,通过国家编码获取对应的州列表数据，2，显示对话框选择省份/地区信息
     */
    private void showStateDialog() {
        // Looks up the state list for the current regionId and offers it as a single-choice
        // dialog; with no list, no dialog is shown and the field keeps its text.
        Cursor cursor = null;
        try {
            //1，通过国家编码获取对应的州列表数据
            cursor = getContentResolver().query(CountryUri.CONTENT_URI, null, null, null, null);

            // Reads the same single JSON column that loadCountries parses.
            cursor.moveToFirst();
            String country_list_jsonobject = cursor.getString(cursor.getColumnIndex("country_list_jsonobject"));
            JSONObject jsonObject = new JSONObject(country_list_jsonobject);
            // The entry is keyed by region id, so the state list always follows the currently
            // selected country.
            JSONObject jsonObject1 = jsonObject.optJSONObject(regionId);
            String state = jsonObject1.optString("state");
            if (state != null && !"".equals(state)) {
                JSONArray jsonArray = new JSONArray(state);
                // Copies the JSON strings into a CharSequence array because AlertDialog.setItems
                // takes that type.
                final CharSequence[] states = new CharSequence[jsonArray.length()];
                for (int i = 0; i < states.length; i++) {
                    String str = jsonArray.optString(i);
                    states[i] = str;
                }
                //2，显示对话框选择省份/地区信息
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The array is final so the click handler can index it by the chosen position.
                builder.setTitle(R.string.choose_state).setItems(states, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //显示选择的省份/州信息
                        stateText.setText(states[which]);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();

            }
        }
    }

    /**
     * 1,从数据库中加载国家相关信息，2,显示对话框,选择国家列表，3，更新界面的国家相关信息
     */
    private void showCountryDialog() {
        //1,从数据库中加载国家相关信息
        List<Country> list = loadCountries();

        //2,显示对话框,选择国家列表
        final CharSequence[] names = new CharSequence[list.size()];
        // names and ids are parallel to the list, so the tapped position maps back to the matching
        // region id.
        final CharSequence[] ids = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Country country = list.get(i);
            names[i] = country.getRegionName();
            ids[i] = country.getRegionId();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choose_country);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Cursor cursor = null;
                String country_list_jsonobject;
                try {
                    //3，更新界面的国家相关信息
                    countryName = names[which].toString();
                    // The fields are updated first so that a later state lookup or submission uses
                    // the new country.
                    regionId = ids[which].toString();
                    Logger.debug(LOG_TAG, "currentRegionName-->" + countryName + ",currentRegionId-->" + regionId);
                    countryText.setText(countryName);
                    //通过regionId获取国家的州列表
                    cursor = getContentResolver().query(CountryUri.CONTENT_URI, null, null, null, null);
                    // The provider is re-queried here because the loaded Country objects are not
                    // kept after the dialog is built.
                    cursor.moveToFirst();
                    country_list_jsonobject = cursor.getString(cursor.getColumnIndex("country_list_jsonobject"));
                    JSONObject json = new JSONObject(country_list_jsonobject);
                    JSONObject jsonObject = json.optJSONObject(regionId);
                    String uniqueState = jsonObject.optString("state");
                    // A non-empty state list prefills its first entry, the same as the add-mode
                    // default.
                    if (uniqueState != null && !"".equals(uniqueState)) {
                        JSONArray stateArray = new JSONArray(uniqueState);
                        stateText.setText(stateArray.optString(0));
                    } else {
                        // With no state list the field is cleared and made focusable, so the user
                        // can type a region instead of choosing one.
                        stateText.setText("");
                        stateText.setClickable(true);
                        stateText.setFocusable(true);
                        stateText.setFocusableInTouchMode(true);
                        stateText.requestFocus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        // Runs on the UI thread, so the provider query in loadCountries above also runs there
        // before the dialog appears.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
