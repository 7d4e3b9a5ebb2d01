/*
 * Reads the region table once at construction into nested insertion-ordered maps, province to city
 * to county array, then builds three equal-width NumberPicker wheels from it. Changing the
 * province wheel refills the cities, which in turn refills the counties; changing the city wheel
 * refills the counties only. The arrays provinces, cities and counties mirror what each wheel
 * shows, and the getters map the selected index through them, giving an empty string for an empty
 * wheel.
 */
package com.garnolor.app.view.scollCity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garnolor.app.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Three linked wheels: province, city, county. Turning a wheel refills the wheels to its right and
 * selects their first entry. The regions come from the bundled table res/raw/regions
 * ("province|city|county,county,..." per line).
 */
public class CityPicker extends LinearLayout {

	/**
	 * LinkedHashMap keeps provinces and cities in file order, which becomes the wheel order.
	 */
	private final Map<String, Map<String, String[]>> regions = new LinkedHashMap<String, Map<String, String[]>>();
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker countyPicker;
	private String[] provinces = new String[0];
	private String[] cities = new String[0];
	private String[] counties = new String[0];

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		loadRegions();
		// All three wheels must exist before filling, since updateCities reads the province wheel
		// and fills the other two.
		provincePicker = addPicker();
		cityPicker = addPicker();
		countyPicker = addPicker();

		provinces = regions.keySet().toArray(new String[0]);
		fill(provincePicker, provinces);
		updateCities();

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCounties();
			}
		});
	}

	private NumberPicker addPicker() {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Without wrapping, scrolling stops at the first and last entries.
		picker.setWrapSelectorWheel(false);
		// Width 0 with weight 1 splits the row equally among the three wheels.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void loadRegions() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.regions), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|");
				// Lines with fewer than three fields are skipped; fields after the third are not
				// read.
				if (parts.length < 3) {
					continue;
				}
				Map<String, String[]> provinceCities = regions.get(parts[0]);
				if (provinceCities == null) {
					provinceCities = new LinkedHashMap<String, String[]>();
					regions.put(parts[0], provinceCities);
				}
				// A repeated province and city pair replaces the earlier county list. Example:
				// "A|B|c1,c2" stores A -> B -> [c1, c2].
				provinceCities.put(parts[1], parts[2].split(","));
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void fill(NumberPicker picker, String[] values) {
		// The old labels are dropped before the range changes, or a shorter list would not fit.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// The range 0..0 always holds one value, so an empty list shows a single blank label.
		picker.setMaxValue(Math.max(0, values.length - 1));
		picker.setDisplayedValues(values.length > 0 ? values : new String[] { "" });
		// Every refill puts the selection back on the first entry.
		picker.setValue(0);
	}

	private void updateCities() {
		Map<String, String[]> provinceCities = regions.get(getProvinceString());
		cities = provinceCities == null ? new String[0]
				: provinceCities.keySet().toArray(new String[0]);
		fill(cityPicker, cities);
		// Counties depend on the newly selected city, so they are refilled after it.
		updateCounties();
	}

	private void updateCounties() {
		Map<String, String[]> provinceCities = regions.get(getProvinceString());
		// Lookups use the shown strings, so a province with no cities gives no counties.
		String[] values = provinceCities == null ? null : provinceCities.get(getCityString());
		counties = values == null ? new String[0] : values;
		fill(countyPicker, counties);
	}

	private static String valueOf(NumberPicker picker, String[] values) {
		int index = picker.getValue();
		// Covers the empty case, where the wheel's value 0 has no array entry and the blank label
		// is showing.
		return index >= 0 && index < values.length ? values[index] : "";
	}

	public String getProvinceString() {
		return valueOf(provincePicker, provinces);
	}

	public String getCityString() {
		return valueOf(cityPicker, cities);
	}

	public String getCountyString() {
		return valueOf(countyPicker, counties);
	}
}
