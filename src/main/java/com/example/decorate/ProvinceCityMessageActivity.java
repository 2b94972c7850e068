/*
 * Base activity that reads a province, city and district tree from an XML asset with a pull
 * parser. It fills three lookups, cities by province, districts by city and zip code by district,
 * and then selects the first province, its first city, that city's first district and that
 * district's zip code as the current values. The fields stay empty until initProvinceDatas runs.
 */
package com.example.decorate;

import android.app.Activity;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 省市区数据，从assets/province_data.xml读取
 */
public class ProvinceCityMessageActivity extends Activity {
	// 所有省
	protected String[] mProvinceDatas;
	// 省 - 市
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	// 市 - 区
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	// 区 - 邮编
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName;
	protected String mCurrentZipCode;

	protected void initProvinceDatas() {
		List<String> provinces = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		List<String> districts = new ArrayList<String>();
		String province = null;
		String city = null;
		try {
			InputStream input = getAssets().open("province_data.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Read for every start tag; it is null on tags that have no name attribute.
					String name = parser.getAttributeValue(null, "name");
					if (parser.getName().equals("province")) {
						province = name;
						provinces.add(name);
						// A fresh list per province, so the array stored at its end tag holds only
						// that province's cities; districts are reset per city in the same way.
						cities = new ArrayList<String>();
					} else if (parser.getName().equals("city")) {
						city = name;
						cities.add(name);
						districts = new ArrayList<String>();
					} else if (parser.getName().equals("district")) {
						districts.add(name);
						// Zip codes are keyed by district name alone, so two districts with the
						// same name keep the one read last.
						mZipcodeDatasMap.put(name, parser.getAttributeValue(null, "zipcode"));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("province")) {
						// Stored at the end tag, once every child has been collected; a repeated
						// province or city name keeps the later list.
						mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
					} else if (parser.getName().equals("city")) {
						mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
					}
				}
				eventType = parser.next();
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProvinceDatas = provinces.toArray(new String[provinces.size()]);
		// The defaults take index 0 at each level, so they need at least one province with a city
		// that has a district; otherwise indexing or the map lookup throws.
		mCurrentProviceName = mProvinceDatas[0];
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
		mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
		mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
	}
}
