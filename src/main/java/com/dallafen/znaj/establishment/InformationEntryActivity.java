/*
 * Lets the user enter or correct their residence details and submit them to the server: community,
 * door number, name, phone, property company, and province, city and district. On creation it
 * starts a background parse of the bundled province.json into three parallel picker lists and
 * loads the property list into a spinner. On the first spinner selection it fetches any details
 * already on record to prefill the form. mHandler handles the load steps on the main thread:
 * MSG_LOAD_DATA starts the parse thread at most once, and MSG_LOAD_SUCCESS marks the picker as
 * ready. Submission checks the text fields in a fixed order and then posts them, together with the
 * cached phone and user id, through NetResource.
 */
package com.dallafen.znaj.establishment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.dallafen.znaj.BaseActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.entity.JsonBean;
import com.dallafen.znaj.net.NetResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscriber;

public class InformationEntryActivity extends BaseActivity {

    @BindView(R.id.information_property_spinner)
    Spinner informationPropertySpinner;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.information_address_txt)
    TextView informationAddressTxt;
    @BindView(R.id.information_area_txt)
    EditText informationAreaTxt;
    @BindView(R.id.information_doorplate_txt)
    EditText informationDoorplateTxt;
    @BindView(R.id.information_name_txt)
    EditText informationNameTxt;
    @BindView(R.id.information_phone_txt)
    EditText informationPhoneTxt;
    @BindView(R.id.information_property_txt)
    TextView informationPropertyTxt;

    private NetResource netResource;

    /**
     * The adapter is given this same list instance, so adding to it and then calling
     * notifyDataSetChanged refreshes the spinner.
     */
    private List<Map<String, Object>> propertyList;
    private PropertyAdapter adapter;
    /**
     * typeStr is the property name shown and propertyId is the id sent by upInfo; whichever ran
     * last, a spinner selection or getIdentity, decides their values.
     */
    private String typeStr = "";
    private String propertyId = "";

    /**
     * Parallel picker data: for province index i, options2Items.get(i) holds its city names and
     * options3Items.get(i).get(c) holds the districts of city c. All three are filled on the parse
     * thread, and ShowPickerView reads them only after isLoaded is set.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Message codes for mHandler; MSG_LOAD_FAILED is sent only by parseData.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Becomes non-null once the parse starts, which stops later MSG_LOAD_DATA messages from
     * starting a second parse.
     */
    private Thread thread;

    /**
     * Set on the main thread when MSG_LOAD_SUCCESS arrives; until then a tap on the address field
     * only resends MSG_LOAD_DATA.
     */
    private boolean isLoaded = false;
    /**
     * Filled by the picker or by getIdentity and sent as they stand by upInfo; they stay empty
     * strings if neither has run.
     */
    private String province = "", city = "", area = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_entry);
        ButterKnife.bind(this);
        titleName.setText("信息录入");
        netResource = new NetResource(this);
        init();
    }

    private void init() {
        // The message is posted rather than handled inline, so the parse thread starts when
        // mHandler processes it on the main thread, after onCreate has returned.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        propertyList = new ArrayList<>();
        // spinner runs before getProperty so that the adapter already exists when the response
        // calls notifyDataSetChanged.
        spinner();
        getProperty();
    }


    private void getProperty() {
        netResource.getProperty(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("--获取物业列表--e-->", "" + e);
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                // Gson reads numbers as doubles, so an error_code of 0 arrives as "0.0", and
                // removing ".0" turns it back into "0". If error_code is missing, toString throws
                // NullPointerException.
                if ("0".equals(stringObjectMap.get("error_code").toString().replace(".0", ""))) {
                    // result is cast to a list of property maps, and onItemSelected later reads
                    // pname and id from each one.
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) stringObjectMap.get("result");
                    propertyList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                } else {
                    Config.setToast(InformationEntryActivity.this, "" + stringObjectMap.get("reason"));
                }
            }
        });
    }

    private void spinner() {
        adapter = new PropertyAdapter(this);
        adapter.setDatas(propertyList);
        informationPropertySpinner.setAdapter(adapter);
        informationPropertySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes propertyList directly; this matches the spinner rows because
                // the adapter holds the same list.
                typeStr = "" + propertyList.get(position).get("pname");
                // An id that arrives as the double 12.0 is stored as "12" once ".0" is removed.
                propertyId = "" + propertyList.get(position).get("id").toString().replace(".0", "");
                informationPropertyTxt.setText(typeStr);
                // callBoo is true only until the first selection event, so getIdentity runs once
                // per screen instance however often the property is changed.
                if (callBoo) {
                    callBoo = false;
                    getIdentity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @OnClick({R.id.title_back, R.id.information_address_txt, R.id.information_determine_but})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.information_address_txt:
                if (isLoaded) {
                    ShowPickerView();
                } else {
                    // Before loading finishes, this only reaches the handler; because thread is
                    // already set, the tap starts no new parse and the picker does not open.
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                }
                break;
            case R.id.information_determine_but:
                String areaTxt = informationAreaTxt.getText().toString();
                String doorplateTxt = informationDoorplateTxt.getText().toString();
                String nameTxt = informationNameTxt.getText().toString();
                String phoneTxt = informationPhoneTxt.getText().toString();

                // The checks stop at the first failure, in this order: community, door number,
                // name, then phone format, and each failure has its own toast.
                if (areaTxt.isEmpty()) {
                    Config.setToast(this, "请填写小区名称");
                    break;
                }
                if (doorplateTxt.isEmpty()) {
                    Config.setToast(this, "请填写门牌号");
                    break;
                }
                if (nameTxt.isEmpty()) {
                    Config.setToast(this, "请填写姓名");
                    break;
                }
                Boolean isPhone = Config.isMobileNO(phoneTxt);
                if (!isPhone) {
                    Config.setToast(this, "请输入正确格式的手机号码!");
                    break;
                }
                // With no network available, the submission is not sent.
                if (Config.isNetWorkAvailables(this)) {
                    upInfo(areaTxt, phoneTxt, doorplateTxt, nameTxt);
                }
                break;
        }
    }

    /**
     * Sends the cached phone and user id along with the form. province, city and area come from
     * the picker or from getIdentity, and propertyId comes from the spinner or from getIdentity.
     */
    private void upInfo(String areaTxt, String phoneTxt, String doorplateTxt, String nameTxt) {
        netResource.upInfo(new Subscriber<Map<String, Object>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   Config.setToast(InformationEntryActivity.this, "提交失败，请稍后再试");
                               }

                               @Override
                               public void onNext(Map<String, Object> stringObjectMap) {
                                   // The screen closes only when error_code is 0, but the server's
                                   // reason is shown in a toast either way, so the user sees the
                                   // result message in both cases.
                                   if ("0".equals(stringObjectMap.get("error_code").toString().replace(".0", ""))) {
                                       InformationEntryActivity.this.finish();
                                   }
                                   Config.setToast(InformationEntryActivity.this, "" + stringObjectMap.get("reason"));
                               }
                           }
                , LocalCacher.getWtell(), LocalCacher.getUserId(), areaTxt, phoneTxt, doorplateTxt, propertyId, province, city, area, nameTxt
        );
    }

    // 只在首次选中物业时拉取一次已录入的信息
    private boolean callBoo = true;

    /**
     * Looks up the existing details for the cached phone number and prefills the form with them.
     */
    private void getIdentity() {
        netResource.getIdentity(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("----e---->", "" + e);

            }

            @Override
            public void onNext(Map<String, Object> map) {
                Log.e("---免-->", "" + map.toString());
                // Any msg other than "success" leaves the form unchanged.
                if ("success".equals(map.get("msg"))) {
                    // Stored even when empty, and as the text "null" when a key is absent, so a
                    // later submit sends these values unless the picker replaces them.
                    province = "" + map.get("province");
                    city = "" + map.get("city");
                    area = "" + map.get("area");
                    // Each field is overwritten only when the server value is non-empty. Calling
                    // toString on a missing key throws NullPointerException, so the response must
                    // carry province, address, doornumber, name and phone.
                    if (!map.get("province").toString().isEmpty()) {
                        informationAddressTxt.setText(province + city + area);
                    }
                    if (!map.get("address").toString().isEmpty()) {
                        informationAreaTxt.setText("" + map.get("address"));
                    }
                    if (!map.get("doornumber").toString().isEmpty()) {
                        informationDoorplateTxt.setText("" + map.get("doornumber"));
                    }
                    if (!map.get("name").toString().isEmpty()) {
                        informationNameTxt.setText("" + map.get("name"));
                    }
                    if (!map.get("phone").toString().isEmpty()) {
                        informationPhoneTxt.setText("" + map.get("phone"));
                    } else {
                        // Uses the cached login phone when the record holds no phone.
                        informationPhoneTxt.setText(LocalCacher.getWtell());
                    }
                    // Replaces the spinner's id with the recorded one and updates the label
                    // without moving the spinner's own selection; pid is used as it arrives, with
                    // no ".0" removed.
                    propertyId = "" + map.get("pid");
                    typeStr = "" + map.get("property");
                    informationPropertyTxt.setText(typeStr);
                }
            }
        }, LocalCacher.getWtell());
    }


    /**
     * Builds a new three-level picker on every call, using the lists already parsed. The chosen
     * indices map straight into the parallel lists; for example, (2, 0, 3) selects
     * options1Items[2], options2Items[2][0] and options3Items[2][0][3].
     */
    private void ShowPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);

                String tx = province + city + area;
                informationAddressTxt.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Runs on the parse thread. For each province it builds one list of city names and one list of
     * district lists with the same number of entries, so every city index has a matching district
     * list.
     */
    private void initJsonData() {//解析数据

		/*
		 * 关键逻辑在于循环体
		 *
		 * */
        String JsonData = Config.getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

		/*
		 * 添加省份数据
		 *
		 * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
		 * PickerView会通过getPickerViewText方法获取字符串显示出来。
		 */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

			/*
             * 添加城市数据
			 */
            options2Items.add(CityList);

			/*
             * 添加地区数据
			 */
            options3Items.add(Province_AreaList);
        }

        // Also sent when parseData failed, and in that case the picker opens with only the
        // provinces parsed before the failure, possibly none.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }


    /**
     * Parses each array element separately with Gson. On any exception it sends MSG_LOAD_FAILED
     * and returns the entries parsed so far, so the caller never receives null.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Created with the no-argument constructor while the activity object is constructed, so it is
     * bound to the main thread's looper. Its messages therefore run on the main thread, including
     * those sent from the parse thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
            }
        }
    };

}
