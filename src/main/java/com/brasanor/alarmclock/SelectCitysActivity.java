/*
 * City picker with two paths. An auto-complete search box offers every city from a database file
 * under the external cache. A two-step list shows provinces first and, after a province is tapped,
 * the cities in it. selectLevel holds the step, 0 for provinces and 1 for cities. A tap at city
 * level ends the screen through returnResult, which hands back the joined "province city" text and
 * the city number with RESULT_OK.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorvirio.ui.CityListAdapter;
import com.data.RegionQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市界面
 * 
 * 
 */
public class SelectCitysActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView backButton; // 回退图片按钮
	private TextView titleView; // 标题

	AutoCompleteTextView searchBox; // 搜索框
	private ListView citysList; // 城市列表视图
	/**
	 * Rows for the list, replaced by loadCitys; each row is a HashMap that onItemClick reads by
	 * the keys "id", "name" and, at city level, "cityNum".
	 */
	private ArrayList citysData;
	private CityListAdapter citysAdapter;
	private InputMethodManager inputManager;

	/**
	 * Set to the province's name at level 0, then extended with a space and the city name just
	 * before returning.
	 */
	private String selectedProvince = null;

	private List dbItems;
	private SimpleAdapter simpleAdapter;
	
	String cityDbName = "db_weather.db";
	String dbPath = null;

	/**
	 * Step of the list, 0 for provinces and 1 for cities; it only moves forward, so the screen
	 * cannot go back to provinces.
	 */
	int selectLevel = 0;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		
		// dbPath must be set before the RegionQuery calls below and in loadCitys, which all
		// receive it.
		File f = new File(getExternalCacheDir(), cityDbName);
		dbPath = f.getAbsolutePath();
		
		backButton = (ImageView) this.findViewById(R.id.ivBack);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		titleView.setText("设置城市");

		searchBox = (AutoCompleteTextView) this.findViewById(R.id.actvSearchBox); // 搜索框
		citysList = (ListView) this.findViewById(R.id.lvCitysList);

		dbItems = RegionQuery.findAllCities(getApplicationContext(), cityDbName, dbPath);
		// Each suggestion row shows the "name" entry of a map from findAllCities in the platform's
		// one-line item layout.
		simpleAdapter = new SimpleAdapter(this, dbItems, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 });
		searchBox.setAdapter(simpleAdapter);
		searchBox.addTextChangedListener(this);
		searchBox.setOnItemClickListener(new CitySelectListener(this));
		
		backButton.setFocusable(true);
		backButton.setOnClickListener(this);
		citysList.setOnItemClickListener(this);	//城市列表
		
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens; the user has to tap the box to search.
		inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
	}

	/**
	 * 加载视图
	 * 
	 * @param level
	 *            0为加载省，1为加载城
	 */
	public void loadCitys(int level, int provinceId) {
		
		// Level 0 loads provinces and ignores provinceId; any other level loads the cities of that
		// province. A null or empty result keeps the current adapter.
		if (level == 0) {
			citysData = (ArrayList) RegionQuery.findProvinces(getApplicationContext(), cityDbName, dbPath);
		} else {
			citysData = (ArrayList) RegionQuery.findCities(getApplicationContext(),provinceId, cityDbName, dbPath);
		}
		if (citysData != null && !citysData.isEmpty()) {
			citysAdapter = new CityListAdapter(SelectCitysActivity.this, citysData);
			citysList.setAdapter(citysAdapter);
		}
	}

	/**
	 * 返回结果
	 */
	public void returnResult(String city, int cityNum) {
		Intent data = new Intent();
		data.putExtra("city", city);
		data.putExtra("cityNum", cityNum);
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Forces the suggestion list open after every edit to the search text.
		searchBox.showDropDown();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click here simply closes the screen
		// without a result.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		this.setContentView(R.layout.select_citys_activity);
		initViews();
		// The empty list is replaced at once by loadCitys at level 0; if no provinces come back,
		// it stays and the list shows nothing.
		citysData = new ArrayList();
		loadCitys(selectLevel, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the list and the suggestion rows when the screen is destroyed; the adapters still
		// point at them.
		if (citysData != null && !citysData.isEmpty()) {
			citysData.clear();
		}
		if (dbItems != null && !dbItems.isEmpty()) {
			dbItems.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {

		Adapter adapter = parent.getAdapter();
		HashMap item = (HashMap) adapter.getItem(position);
		int id = (Integer) item.get("id");
		String name = (String) item.get("name");
		Log.v("LOG", "province == " + name + " _id " + id);
		// At level 0 the tap switches to cities of that province and stays on the screen; the
		// return skips the city branch below.
		if (selectLevel == 0) {
			selectedProvince = name;
			selectLevel = 1;							//切换到城市列表
			// The province id is passed minus one, so a row with id 5 asks findCities for province
			// 4.
			loadCitys(selectLevel, id - 1);
			return;
		}

		if (selectLevel == 1) {
			int cityNum = (Integer)item.get("cityNum");
			// For example, province "A" and city "B" are returned as "A B", along with that city's
			// cityNum.
			selectedProvince = selectedProvince + " " + name;
			returnResult(selectedProvince, cityNum);
			return;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
