/*
 * Shows two lists side by side, provinces and their cities, with the data loaded once from an
 * asset file at construction. Every change of selection, whether a province tap, a city tap or the
 * initial positioning, rebuilds the shared "province city" string through choose. Because of this,
 * the caller sees an updated value even when the user only taps a province and closes the window.
 */
package com.almelix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almelix.kafeiji.App;
import com.almelix.kafeiji.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Region picker (layout city_pop): provinces on the left (id_province), the chosen province's
 * cities on the right (id_city). The shown choice, "province city", is kept in
 * App.getInstance().str, which the caller reads when the window is dismissed; picking a city
 * dismisses it. The regions come from assets/city.txt, one province a line: "province,city,city…".
 */
public class CityPopupWindow extends PopupWindow {

    /**
     * Parallel lists: cities at index i belongs to the province at index i, and both are filled
     * together in readCities.
     */
    private final List<String> provinces = new ArrayList<String>();
    private final List<List<String>> cities = new ArrayList<List<String>>();
    private final ChoiceAdapter provinceAdapter;
    private final ChoiceAdapter cityAdapter;

    public CityPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.city_pop, null);
        setContentView(view);
        // The width is four fifths of the screen, and the height is 300dp converted to pixels with
        // the display density.
        setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
        setHeight((int) (300 * context.getResources().getDisplayMetrics().density));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // This must run before the adapters are made, because provinceAdapter wraps the provinces
        // list itself rather than a copy.
        readCities(context);

        ListView lv_province = (ListView) view.findViewById(R.id.id_province);
        ListView lv_city = (ListView) view.findViewById(R.id.id_city);
        provinceAdapter = new ChoiceAdapter(context, provinces);
        cityAdapter = new ChoiceAdapter(context, new ArrayList<String>());
        lv_province.setAdapter(provinceAdapter);
        lv_city.setAdapter(cityAdapter);

        // Start on the last choice when it is in the list, otherwise on the first entry.
        int p = 0, c = 0;
        String str = App.getInstance().str;
        // There is no break, so if a string occurs twice, the last matching pair wins. A null or
        // unknown string matches nothing and leaves 0,0.
        for (int i = 0; i < provinces.size(); i++) {
            for (int j = 0; j < cities.get(i).size(); j++) {
                if ((provinces.get(i) + " " + cities.get(i).get(j)).equals(str)) {
                    p = i;
                    c = j;
                }
            }
        }
        // With an empty or unreadable file nothing is shown, choose is never called, and the
        // stored string keeps its old value.
        if (!provinces.isEmpty()) {
            showProvince(p, c);
            lv_province.setSelection(p);
            lv_city.setSelection(c);
        }

        lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching province checks its first city and writes the string at once, before
                // any city is tapped.
                showProvince(position, 0);
            }
        });
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // choose runs before dismiss so the string is already set when the caller's
                // dismiss listener reads it.
                cityAdapter.checked = position;
                cityAdapter.notifyDataSetChanged();
                choose();
                dismiss();
            }
        });
    }

    private void showProvince(int province, int city) {
        provinceAdapter.checked = province;
        provinceAdapter.notifyDataSetChanged();
        // The city adapter was built on its own fresh list, so clear and addAll change only that
        // list, never the lists held in cities.
        cityAdapter.clear();
        cityAdapter.addAll(cities.get(province));
        cityAdapter.checked = city;
        cityAdapter.notifyDataSetChanged();
        choose();
    }

    private void choose() {
        // This relies on both checked indexes being inside their lists; showProvince sets them
        // from valid positions.
        App.getInstance().str = provinces.get(provinceAdapter.checked) + " "
                + cityAdapter.getItem(cityAdapter.checked);
    }

    private void readCities(Context context) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("city.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "A,B,C" gives province A with cities [B, C]. Blank lines, or a province
                // with no cities, split into fewer than two parts and are skipped.
                String[] parts = line.trim().split(",");
                if (parts.length < 2)
                    continue;
                provinces.add(parts[0]);
                List<String> list = new ArrayList<String>();
                for (int i = 1; i < parts.length; i++)
                    list.add(parts[i]);
                cities.add(list);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A list of names with the checked one highlighted. */
    private static class ChoiceAdapter extends ArrayAdapter<String> {
        /**
         * Index of the highlighted row, compared against each position in getView; it starts at 0.
         */
        int checked;

        ChoiceAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            // Views are recycled, so both colours are set on every call; otherwise an unchecked
            // row could keep an old highlight.
            tv.setTextColor(position == checked ? 0xFF1E88E5 : Color.BLACK);
            tv.setBackgroundColor(position == checked ? 0xFFE3F2FD : Color.TRANSPARENT);
            return tv;
        }
    }
}
