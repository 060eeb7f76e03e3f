/*
 * Stand-in for the searchable spinner dialog library (in.galaxyofandroid.spinerdialog), which the
 * registry does not serve: a dialog with a search box over a list. Typing filters the list; a pick
 * hands back the item and its index in the full list, then closes the dialog.
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class SpinnerDialog {

    private final Activity context;
    private final ArrayList<String> items;
    private final String dTitle;
    private final int style;
    private final String closeTitle;
    private OnSpinerItemClick onSpinerItemClick;
    private AlertDialog alertDialog;

    public SpinnerDialog(Activity context, ArrayList<String> items, String dTitle, int style, String closeTitle) {
        this.context = context;
        this.items = items;
        this.dTitle = dTitle;
        this.style = style;
        this.closeTitle = closeTitle;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        final ArrayList<String> shown = new ArrayList<>(items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        final EditText searchBox = new EditText(context);
        searchBox.setHint("Search");
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchBox);
        layout.addView(listView);

        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase();
                shown.clear();
                for (String item : items) {
                    if (item.toLowerCase().contains(query)) {
                        shown.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = shown.get(position);
                if (onSpinerItemClick != null) {
                    onSpinerItemClick.onClick(item, items.indexOf(item));
                }
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(dTitle)
                .setView(layout)
                .setNegativeButton(closeTitle, null)
                .create();
        alertDialog.getWindow().getAttributes().windowAnimations = style;
        alertDialog.show();
    }
}
