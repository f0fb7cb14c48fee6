package com.evmero.redgreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TypeYourPinLayoutTest {

    private static String dots(TypeYourPinLayout layout) {
        StringBuilder sb = new StringBuilder();
        for (View pin : layout.pins) {
            sb.append(pin.isSelected() ? 'x' : '.');
        }
        return sb.toString();
    }

    @Test
    public void dotsFollowTheTypedTextAndAWholePinIsReportedOnce() {
        final TypeYourPinLayout layout = new TypeYourPinLayout(RuntimeEnvironment.getApplication(), null);
        final List<String> typed = new ArrayList<>();
        layout.pinInterface = new TypeYourPinLayout.PinInterface() {
            public void onPinTyped(String pin) {
                typed.add(pin);
            }
        };
        // The lock screens' watcher on their hidden PIN field.
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (layout.hasNewPin(0, length)) {
                    layout.fillPin(layout.pins.get(length - 1));
                    if (layout.pinInterface != null && layout.hasFinishedTyping(length)) {
                        layout.pinInterface.onPinTyped(s.toString());
                    }
                } else {
                    layout.unfillPin(layout.pins.get(length));
                }
            }
        });

        assertEquals(4, layout.pins.size());
        input.setText("1");
        input.setText("12");
        input.setText("123");
        assertEquals("xxx.", dots(layout));
        assertTrue(typed.isEmpty());

        // Back: the screen unfills the last dot, then the shorter text leaves the rest filled.
        layout.unfillPin(layout.pins.get(2));
        input.setText("12");
        assertEquals("xx..", dots(layout));

        input.setText("125");
        input.setText("1259");
        assertEquals("xxxx", dots(layout));
        assertEquals(1, typed.size());
        assertEquals("1259", typed.get(0));

        // A wrong PIN unfills every dot; the next digit fills the first again.
        for (View pin : layout.pins) {
            layout.unfillPin(pin);
        }
        assertFalse(layout.hasFinishedTyping(3));
        input.setText("7");
        assertEquals("x...", dots(layout));
    }
}
