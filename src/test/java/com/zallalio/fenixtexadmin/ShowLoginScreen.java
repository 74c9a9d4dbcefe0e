package com.zallalio.fenixtexadmin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.fenixtexadmin.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens the launcher under Robolectric, the app's host here, and prints what
 * its screen shows. Not a test; run it by name (mvn -B -q test -Dtest=ShowLoginScreen ...).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowLoginScreen {

    @Test
    public void show() {
        TestSupport.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName());
        print(login.findViewById(android.R.id.content));
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("[ " + ((Button) view).getText() + " ]");
        } else if (view instanceof EditText) {
            System.out.println(((EditText) view).getHint() + ": ____________");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
