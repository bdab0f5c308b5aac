// Stand-in for the Places SDK compatibility library (PlaceAutocompleteFragment): the real library
// asks Google's places server, which can't be had here. This one looks the typed text up in a small
// list of places shipped as stubs/res/raw/places_autocomplete_data.csv
// (country;name;address;latitude;longitude).
package com.google.android.libraries.places.compat.ui;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search box (an android.app.Fragment). The search button or the keyboard's search action looks
 * the trimmed text up, case-insensitively, in the places of the set country: the first place whose
 * name contains it goes to onPlaceSelected, no match to onError.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private EditText input;
    private ImageView clearButton;
    private CharSequence hint, text;
    private String country;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        input = root.findViewById(R.id.places_autocomplete_search_input);
        clearButton = root.findViewById(R.id.places_autocomplete_clear_button);
        root.findViewById(R.id.places_autocomplete_search_button).setOnClickListener(v -> search());
        // The app may put its own listener on the clear button; the box then clears only through it.
        clearButton.setOnClickListener(v -> input.setText(""));
        input.setOnEditorActionListener((v, actionId, event) -> {
            // An Enter key comes as a down and an up event: search once, on the down.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        if (hint != null) input.setHint(hint);
        input.setText(text);
        return root;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) input.setHint(hint);
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (input != null) input.setText(text);
    }

    /** Only places of this ISO country code (e.g. "DZ") are found; null finds every place. */
    public void setCountry(String country) {
        this.country = country;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search() {
        String typed = input.getText().toString().trim();
        Place place = typed.isEmpty() ? null : find(input.getResources(), typed);
        if (listener == null) return;
        if (place != null) {
            input.setText(place.getName());
            listener.onPlaceSelected(place);
        } else {
            String where = country == null ? "" : " (" + country + ")";
            listener.onError(new Status(CommonStatusCodes.ERROR, typed.isEmpty()
                    ? "Type the name of a place to search for" : "No place found for \"" + typed + "\"" + where));
        }
    }

    private Place find(Resources res, String typed) {
        String wanted = typed.toLowerCase(Locale.ROOT);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                res.openRawResource(R.raw.places_autocomplete_data), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(";", -1);
                if (f.length < 5 || line.startsWith("#") || f[0].trim().equalsIgnoreCase("country")) continue;
                if (country != null && !f[0].trim().equalsIgnoreCase(country)) continue;
                if (!f[1].toLowerCase(Locale.ROOT).contains(wanted)) continue;
                LatLng at = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
                return new Place(f[1].trim(), f[2].trim(), at);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the places data file", e);
        }
        return null;
    }
}
