/*
 * Shows the plotter's parameter tree and data-source tree as headings and check boxes in one list.
 * Both trees are static fields of DataPlotterActivity, so this screen shows only what that
 * activity has already built. Each tree's stored selections are loaded first from the shared
 * preferences, and every check change saves the whole tree back. Trees have two levels below the
 * root: categories, then items.
 */
package com.seltefen.dataplotter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity;
import com.seltefen.stwingpsmarinelibrary.DataPlotterActivity.TreeNode;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ThemeIds;
import app.resources.ViewIds;

/**
 * Settings of the data plotter: the parameter and data-source trees the plotter built, with a
 * check box per item. Each change is stored at once with DataPlotterActivity.saveSelections.
 */
public class DataPlotterSettings extends Activity {

    /**
     * The preferences the settings screen writes and the plot reads the selections from.
     */
    public static SharedPreferences getPreferences(Context context) {
        // The same preference name serves the settings screen and the plot, so both see the same
        // selections.
        return context.getSharedPreferences("dataPlotterSelections", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views created afterwards.
        setTheme(ThemeIds.appTheme);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dataPlotterSettings);

        // The meteogram flag only changes the title; the same trees are shown either way.
        if (getIntent().getBooleanExtra("isMeteogram", false))
            setTitle(ResourceIds.meteogramSettingsTitle);

        LinearLayout list = findViewById(ViewIds.plotterSettingsList);
        addTree(list, DataPlotterActivity.parameterTree);
        addTree(list, DataPlotterActivity.dataSourceTree);
    }

    private void addTree(LinearLayout list, final TreeNode tree) {
        // The trees are built by the plotter screen; without it there is nothing to show.
        if (tree == null || tree.children == null)
            return;

        final SharedPreferences prefs = getPreferences(this);
        // Loaded before the boxes are made, so each box starts from the stored selection.
        DataPlotterActivity.loadSelections(prefs, tree);
        list.addView(heading(tree.title, android.R.style.TextAppearance_Large));

        for (TreeNode category : tree.children) {
            list.addView(heading(category.title, android.R.style.TextAppearance_Medium));

            for (final TreeNode item : category.children) {
                LinearLayout row = new LinearLayout(this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                final CheckBox box = new CheckBox(this);
                // The label view is kept on the node and replaced each time the screen is built.
                item.labelView = new TextView(this);
                item.labelView.setText(item.title);
                row.addView(box);
                row.addView(item.labelView);
                // The state is set before the listener is attached, so the first setChecked does
                // not trigger a save.
                box.setChecked(item.selected);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        item.selected = checked;
                        // The whole tree is saved, not just this item, on every change.
                        DataPlotterActivity.saveSelections(prefs, tree);
                    }
                });
                item.labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling fires the box's listener, so a tap on the label also saves.
                        box.toggle();
                    }
                });
                list.addView(row);
            }
        }
    }

    private TextView heading(String text, int appearance) {
        TextView view = new TextView(this);
        view.setText(text);
        TextViewCompat.setTextAppearance(view, appearance);
        // Padding is in pixels: 24 above, 4 below.
        view.setPadding(0, 24, 0, 4);
        return view;
    }
}
