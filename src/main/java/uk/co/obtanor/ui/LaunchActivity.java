/*
 * Shows the launch layout only long enough to start MainActivity with clear-top and reorder flags,
 * then finishes itself so it does not stay behind on the back stack.
 */
package uk.co.obtanor.ui;

import android.content.Intent;
import android.os.Bundle;

import uk.co.obtanor.R;

public class LaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
        finish();
    }
}
