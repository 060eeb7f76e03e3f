package com.wellebex;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The form's spinners over a list of names. The callers' last argument picks no behaviour here. */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, ArrayList<String> names, int unused) {
        super(context, android.R.layout.simple_spinner_item, names);
        // The closed spinner uses simple_spinner_item; each row of the open list uses the dropdown
        // layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
