/*
 * Static helpers that tie a settings page's views to settings. Each bind method finds the view by
 * id, shows the given current value, then installs a listener that passes every later change to a
 * setter. The setters are single-method interfaces, so pages pass AppSettings method references or
 * lambdas. Pages call settings() before reading any getter, so the store is initialized first.
 */
package pages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.settings.AppSettings;

/**
 * Binds the switches and number fields of a settings page to AppSettings: each control shows the
 * stored value and writes every change back.
 */
public final class SettingControls {

    /**
     * Receives a switch's new checked state; pages pass AppSettings setters here.
     */
    public interface BooleanSetter {
        void set(boolean value);
    }

    /**
     * Receives a number field's trimmed text. It may throw NumberFormatException when the text
     * does not parse, and bindNumber swallows that.
     */
    public interface TextSetter {
        void set(String text) throws NumberFormatException;
    }

    private SettingControls() {
    }

    /**
     * The store, initialized with the application context when the screen was opened before
     * anything else initialized it.
     */
    public static AppSettings settings(Context context) {
        AppSettings settings = AppSettings.getInstance();
        if (!settings.isInitialized()) {
            settings.initialize(context.getApplicationContext());
        }
        return settings;
    }

    public static void bindSwitch(View root, int id, boolean value, final BooleanSetter setter) {
        CompoundButton button = (CompoundButton) root.findViewById(id);
        // The value is shown before the listener is installed, so displaying the stored value does
        // not write it back.
        button.setChecked(value);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setter.set(isChecked);
            }
        });
    }

    /**
     * Text that does not parse as a number is not stored.
     */
    public static void bindNumber(View root, int id, String value, final TextSetter setter) {
        EditText edit = (EditText) root.findViewById(id);
        edit.setText(value);
        // setText above runs before this watcher exists, so the initial value is not written back.
        // Later edits, including clearing the field, all reach afterTextChanged.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Trimmed so that surrounding spaces do not stop parsing: " 12 " stores 12.
                    // The setter runs on every edit, so typing "1" then "12" stores 1 and then 12.
                    setter.set(s.toString().trim());
                } catch (NumberFormatException e) {
                    // keeps the stored value until the text is a number
                }
            }
        });
    }
}
