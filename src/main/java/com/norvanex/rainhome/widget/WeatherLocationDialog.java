/*
 * Shows a centered weather dialog with a forecast list, a chart and a three-level province, city
 * and district picker. show() inflates the layout into rootView, initViews wires the picker and
 * starts an async download of the place tree, and the dialog's data binder fetches weather for the
 * stored place. Confirming a pick joins the chosen names, stores them in KvStore, fetches weather
 * again and notifies the listener. Network callbacks run on OkHttp threads and reach the UI only
 * through Activity.runOnUiThread, so results are dropped when the context is not an Activity.
 * setNightMode must come before show(), because the theme is applied once inside it.
 */
package com.norvanex.rainhome.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.CityNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.background.KvStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import app.image.ImageLoader;

public class WeatherLocationDialog {

    /**
     * One client is shared by every instance of the dialog, since the field is static.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private Button cancelButton;
    private Button confirmButton;
    private LinearLayout pickerContainer;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner districtSpinner;
    private LocationListener locationListener;

    /**
     * Replaced wholesale when the place data arrives; provinces then refers to the same list.
     */
    private List<CityNode> allProvinces = new ArrayList<>();
    private List<CityNode> provinces = new ArrayList<>();
    /**
     * cities and districts are swapped for the children lists of the current selection, and the
     * spinner listeners map a position back to a node through them, so each must match its
     * spinner's adapter.
     */
    private List<CityNode> cities = new ArrayList<>();
    private List<CityNode> districts = new ArrayList<>();

    /**
     * Set both by the programmatic cascade in updateCities and updateDistricts and by the spinner
     * listeners; the confirm handler reads all three.
     */
    private CityNode selectedProvince;
    private CityNode selectedCity;
    private CityNode selectedDistrict;

    /**
     * Read only while show() applies the theme, so later changes have no effect on an open dialog.
     */
    private boolean nightMode = false;
    /**
     * Assigned in show(); every view lookup in initViews, renderWeather and the theme methods
     * depends on it.
     */
    private View rootView;

    public interface LocationListener {
        void onLocationSelected(String location);
    }

    /**
     * Keeps only digits and minus signs before parsing, e.g. "-3℃" becomes "-3" and gives -3, and
     * "25°" gives 25. Null, empty or digit-free input gives 0, as does anything parseInt rejects,
     * such as "3-5" or a value too large for an int.
     */
    private static int parseTemperature(String temperature) {
        if (temperature == null || temperature.isEmpty()) {
            return 0;
        }
        try {
            String numberStr = temperature.replaceAll("[^\\d-]", "");
            if (numberStr.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(numberStr);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns the place saved by the confirm button, or an empty string when none is stored, which
     * makes fetchWeather omit the place parameter.
     */
    private static String loadCustomLocation(Context context) {
        return KvStore.getString("weather-custom-location", "");
    }

    private static void saveCustomLocation(Context context, String location) {
        KvStore.putString("weather-custom-location", location);
    }

    /**
     * Looks up the picker views inside rootView, so show() must inflate it first; a missing view
     * leaves its field null, and each use below checks for that.
     */
    private void initViews(Context context) {
        pickerContainer = rootView.findViewById(R.id.ll_picker_container);
        provinceSpinner = rootView.findViewById(R.id.spinner_province);
        citySpinner = rootView.findViewById(R.id.spinner_city);
        districtSpinner = rootView.findViewById(R.id.spinner_district);
        confirmButton = rootView.findViewById(R.id.btn_picker_confirm);
        cancelButton = rootView.findViewById(R.id.btn_picker_cancel);

        if (cancelButton != null) {
            // Cancel only hides the picker; the current selections stay as they are.
            cancelButton.setOnClickListener(v -> {
                if (pickerContainer != null) {
                    pickerContainer.setVisibility(View.GONE);
                }
            });
        }

        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> {
                // Joins the chosen names with ", ", e.g. province A, city B and district C give
                // "A, B, C". A city whose name equals its province's is skipped, so province A,
                // city A and district C give "A, C".
                StringBuilder sb = new StringBuilder();
                if (selectedProvince != null) {
                    sb.append(selectedProvince.getName());
                }
                if (selectedCity != null && !selectedCity.getName().equals(selectedProvince.getName())) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(selectedCity.getName());
                }
                if (selectedDistrict != null) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(selectedDistrict.getName());
                }
                String cityName = sb.toString();
                // The name is empty only when no level has a selection.
                if (!cityName.isEmpty()) {
                    // Saving first means the next show() reads this place; the listener receives
                    // the same string that was sent to the weather request.
                    saveCustomLocation(context, cityName);
                    fetchWeather(context, cityName);
                    if (locationListener != null) {
                        locationListener.onLocationSelected(cityName);
                    }
                    if (pickerContainer != null) {
                        pickerContainer.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, "请选择完整地址", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Listeners are bound before the place data is requested, so they are in place when
        // loadCityData fills the spinners.
        bindSpinnerListeners(context);
        loadCityData(context);
    }

    /**
     * Requests the place tree asynchronously; a failed request, a non-2xx status or a missing body
     * is ignored silently. The parsed lists are assigned on the network thread, and only the
     * spinner work moves to the UI thread.
     */
    private void loadCityData(Context context) {
        Request request = new Request.Builder()
                .url("https://data.example/cityData.json")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                try {
                    String json = response.body().string();
                    JSONArray arrayData = new JSONArray(json);
                    allProvinces = CityData.parseNodes(arrayData);
                    provinces = allProvinces;
                    // With a non-Activity context the lists are still replaced, but the spinners
                    // are never filled.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            populateSpinner(context, provinceSpinner, provinces);
                            String defaultProvince = "上海市";
                            CityNode sh = null;
                            // Picks the first province whose name contains the default name; if
                            // none matches, no province is preselected here.
                            for (CityNode p : provinces) {
                                if (p.getName().contains(defaultProvince)) {
                                    sh = p;
                                    break;
                                }
                            }
                            if (sh != null && provinceSpinner != null) {
                                // Sets the selection and runs the cascade directly, so city and
                                // district spinners are filled at once rather than waiting for the
                                // listener.
                                provinceSpinner.setSelection(provinces.indexOf(sh));
                                selectedProvince = sh;
                                updateCities(context, sh);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each listener turns a position into a node through the list that currently backs that level,
     * and the range check skips positions outside that list.
     */
    private void bindSpinnerListeners(Context context) {
        if (provinceSpinner != null) {
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (pos >= 0 && pos < provinces.size()) {
                        selectedProvince = provinces.get(pos);
                        // Choosing a province refills the city spinner, which in turn refills the
                        // district spinner.
                        updateCities(context, selectedProvince);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (citySpinner != null) {
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (pos >= 0 && pos < cities.size()) {
                        selectedCity = cities.get(pos);
                        updateDistricts(context, selectedCity);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (districtSpinner != null) {
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // A position outside the district list clears the district, so confirm then
                    // stops at the city.
                    if (pos >= 0 && pos < districts.size()) {
                        selectedDistrict = districts.get(pos);
                    } else {
                        selectedDistrict = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * A null children list is treated as empty. The first city is selected automatically so the
     * district spinner always follows the new province; with no cities, the districts are cleared
     * as well.
     */
    private void updateCities(Context context, CityNode province) {
        cities = province.getChildren();
        if (cities == null) {
            cities = new ArrayList<>();
        }
        populateSpinner(context, citySpinner, cities);
        if (!cities.isEmpty()) {
            selectedCity = cities.get(0);
            updateDistricts(context, selectedCity);
        } else {
            selectedCity = null;
            updateDistricts(context, null);
        }
    }

    /**
     * A null city or null children give an empty district list and no selected district.
     */
    private void updateDistricts(Context context, CityNode city) {
        if (city != null) {
            districts = city.getChildren();
        } else {
            districts = null;
        }
        if (districts == null) {
            districts = new ArrayList<>();
        }
        populateSpinner(context, districtSpinner, districts);
        if (!districts.isEmpty()) {
            selectedDistrict = districts.get(0);
        } else {
            selectedDistrict = null;
        }
    }

    /**
     * Builds a new adapter over the given list each time; ArrayAdapter labels each CityNode with
     * its toString(). A null spinner makes this a no-op.
     */
    private void populateSpinner(Context context, Spinner spinner, List<CityNode> items) {
        if (spinner == null) {
            return;
        }
        ArrayAdapter<CityNode> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Called from the location header, it shows the picker when hidden and hides it when visible.
     */
    private void togglePicker() {
        if (pickerContainer != null) {
            pickerContainer.setVisibility(pickerContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * An empty location sends the request with no place parameter; otherwise the name is
     * URL-encoded, e.g. "A, B" has its comma and space escaped.
     */
    private void fetchWeather(Context context, String location) {
        String url = "https://weather.example/api/hulian/getWeather";
        if (!location.isEmpty()) {
            // 使用 Uri.encode 正确编码地址
            url += "?place=" + Uri.encode(location);
        }

        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Failures and non-2xx responses leave the current display unchanged.
                if (response == null || !response.isSuccessful()) {
                    return;
                }
                try {
                    String json = response.body().string();
                    JSONObject root = new JSONObject(json);
                    JSONObject data = root.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    JSONArray forecast15 = data.optJSONArray("forecast15");
                    // Without forecast entries nothing is rendered, not even the place name.
                    if (forecast15 == null || forecast15.length() == 0) {
                        return;
                    }
                    // Uses a fixed fallback label when cityInfo is absent, and the same label when
                    // cityInfo has no city field.
                    String cityName = data.optJSONObject("cityInfo") != null ?
                            data.optJSONObject("cityInfo").optString("city", "定位") : "定位";

                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            renderWeather(context, cityName, forecast15);
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Fills the header from one forecast entry, then builds up to seven rows and the chart data
     * from the start of the array. Must run on the UI thread after show() has set rootView.
     */
    private void renderWeather(Context context, String cityName, JSONArray forecast15) {
        if (forecast15 == null || forecast15.length() == 0) {
            return;
        }

        TextView tvLocation = rootView.findViewById(R.id.tv_location);
        if (tvLocation != null) {
            tvLocation.setText(cityName);
        }

        JSONObject todayObj = null;
        // The header uses the second entry when there are at least two and the first otherwise;
        // the row highlight below matches this only in the first case.
        if (forecast15.length() > 1) {
            todayObj = forecast15.optJSONObject(1);
        } else {
            todayObj = forecast15.optJSONObject(0);
        }
        if (todayObj != null) {
            TextView tvTodayTemp = rootView.findViewById(R.id.tv_today_temp);
            TextView tvTodayDesc = rootView.findViewById(R.id.tv_today_desc);
            TextView tvTodayRange = rootView.findViewById(R.id.tv_today_range);
            ImageView ivTodayIcon = rootView.findViewById(R.id.iv_today_icon);

            if (tvTodayTemp != null) {
                tvTodayTemp.setText(todayObj.optString("wendu1"));
            }
            if (tvTodayDesc != null) {
                tvTodayDesc.setText(todayObj.optString("wea1"));
            }
            if (tvTodayRange != null) {
                // Shown as low ~ high, taking wendu2 as the low and wendu1 as the high, the same
                // fields the rows use.
                tvTodayRange.setText(todayObj.optString("wendu2") + " ~ " + todayObj.optString("wendu1"));
            }
            if (ivTodayIcon != null) {
                ImageLoader.with(context).load(todayObj.optString("img1")).into(ivTodayIcon);
            }
        }

        // Parallel lists for the chart; an entry is added to all three or to none, so they always
        // have equal length.
        List<Integer> highIntList = new ArrayList<>();
        List<Integer> lowIntList = new ArrayList<>();
        List<String> xLabels = new ArrayList<>();

        LinearLayout forecastContainer = rootView.findViewById(R.id.ll_forecast_list);
        if (forecastContainer != null) {
            // Clears rows from an earlier fetch so a second render does not append to them.
            forecastContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);

            // At most seven rows, e.g. 15 entries give 7 rows and 3 entries give 3.
            int count = Math.min(forecast15.length(), 7);
            for (int i = 0; i < count; i++) {
                JSONObject day = forecast15.optJSONObject(i);
                if (day == null) {
                    // A non-object entry is skipped, so it produces neither a row nor a chart
                    // point.
                    continue;
                }

                String highStr = day.optString("wendu1");
                String lowStr = day.optString("wendu2");
                String week = day.optString("week1");
                String shortDate = day.optString("week2");
                // Falls back to the date field when week2 is empty; the same text labels both the
                // row and the chart axis.
                if (shortDate.isEmpty()) {
                    shortDate = day.optString("date");
                }

                highIntList.add(parseTemperature(highStr));
                lowIntList.add(parseTemperature(lowStr));
                xLabels.add(shortDate);

                // Inflated with attachToRoot false so the row takes the container's layout params,
                // then added by addView below.
                View itemView = inflater.inflate(R.layout.item_weather_forecast, forecastContainer, false);

                TextView tvWeek = itemView.findViewById(R.id.tv_week);
                TextView tvDate = itemView.findViewById(R.id.tv_date);
                ImageView ivIcon1 = itemView.findViewById(R.id.iv_icon1);
                ImageView ivIcon2 = itemView.findViewById(R.id.iv_icon2);
                TextView tvDesc1 = itemView.findViewById(R.id.tv_desc1);
                TextView tvDesc2 = itemView.findViewById(R.id.tv_desc2);
                TextView tvHigh = itemView.findViewById(R.id.tv_high);
                TextView tvLow = itemView.findViewById(R.id.tv_low);

                tvWeek.setText(week);
                tvDate.setText(shortDate);
                tvDesc1.setText(day.optString("wea1"));
                tvDesc2.setText(day.optString("wea2"));
                tvHigh.setText(highStr);
                tvLow.setText(lowStr);
                ImageLoader.with(context).load(day.optString("img1")).into(ivIcon1);
                ImageLoader.with(context).load(day.optString("img2")).into(ivIcon2);
                // highlight the same entry that the header shows
                if (i == 1) {
                    itemView.setBackgroundColor(0xFFF0F8FF);
                }

                forecastContainer.addView(itemView);
            }
        }

        // If the forecast container is missing, the chart receives three empty lists.
        WeatherChartView chartView = rootView.findViewById(R.id.weather_chart);
        if (chartView != null) {
            chartView.setData(highIntList, lowIntList, xLabels);
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnLocationUpdatedListener(LocationListener listener) {
        this.locationListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Each call inflates a new layout and downloads the place data again. initViews must follow
     * inflation, and the theme must run before the dialog is shown.
     */
    public void show(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_weather, null);
        LinearLayout locationHeader = rootView.findViewById(R.id.ll_location_container);
        View btnClose = rootView.findViewById(R.id.btn_close);
        initViews(context);

        if (locationHeader != null) {
            locationHeader.setOnClickListener(v -> togglePicker());
        }

        applyNightTheme(rootView);

        DialogLayer anyLayerDialog = AnyLayer.dialog(context);
        anyLayerDialog.contentView(rootView)
                .gravity(Gravity.CENTER)
                .backgroundDimDefault()
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(Layer layer) {
                        // The stored place is read when the layer binds its data, so each time the
                        // dialog opens it fetches weather for the most recently confirmed pick.
                        String cachedLocation = loadCustomLocation(context);
                        fetchWeather(context, cachedLocation);
                    }
                })
                .show();

        // Dismissing closes the layer; the instance's lists and selections stay in memory.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anyLayerDialog.dismiss();
            }
        });
    }

    /**
     * Colors the root's direct CardView children and their direct ScrollView children dark gray at
     * night and white otherwise, then recolors texts and the close icon, then passes the flag to
     * the chart. Rows added later by renderWeather are not passed through this.
     */
    private void applyNightTheme(View rootView) {
        if (rootView == null) {
            return;
        }

        CardView cardView = rootView.findViewById(R.id.card_view_container);

        if (rootView instanceof ViewGroup) {
            ViewGroup rootLayout = (ViewGroup) rootView;
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View child = rootLayout.getChildAt(i);
                if (child instanceof CardView) {
                    CardView cv = (CardView) child;
                    cv.setCardBackgroundColor(nightMode ? Color.parseColor("#1E1E1E") : Color.WHITE);

                    ViewGroup cardContent = (ViewGroup) child;
                    for (int j = 0; j < cardContent.getChildCount(); j++) {
                        View contentChild = cardContent.getChildAt(j);
                        if (contentChild instanceof ScrollView) {
                            contentChild.setBackgroundColor(nightMode ? Color.parseColor("#1E1E1E") : Color.WHITE);
                        }
                    }
                }
            }
        }

        applyThemeToViews(rootView);

        WeatherChartView chartView = rootView.findViewById(R.id.weather_chart);
        if (chartView != null) {
            chartView.setNightMode(nightMode);
        }
    }

    /**
     * Walks the tree depth first, and the TextView check comes before the ViewGroup check. At
     * night, texts whose current color is #333333, #666666 or black become white, and Buttons
     * count as TextViews here; in day mode texts are left unchanged. Only the ImageView with the
     * close button's id is tinted.
     */
    private void applyThemeToViews(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            int color = tv.getCurrentTextColor();
            if (nightMode) {
                if (color == Color.parseColor("#333333")
                        || color == Color.parseColor("#666666")
                        || color == Color.BLACK) {
                    tv.setTextColor(Color.WHITE);
                }
            }
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (iv.getId() == R.id.btn_close) {
                iv.setColorFilter(nightMode ? Color.WHITE : Color.parseColor("#666666"));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeToViews(group.getChildAt(i));
            }
        }
    }
}
