/*
 * Builds the About screen: the toolbar goes back through the host activity, and the two version
 * labels are filled from format strings. The terms and developer-link rows open a URL from string
 * resources in another app, and the licences row shows a bundled HTML page in a dialog. Each tap
 * handler just calls one private method, and none of them keeps state between calls.
 */
package uk.co.obtanor.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.BaseScreenFragment;

public class AboutFragment extends BaseScreenFragment {

    public static final String TAG = AboutFragment.class.getName();

    @Override
    protected String getScreenName() {
        return "About";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Back navigation goes through the host activity's back handling, so this screen is closed
        // the same way as a hardware back press.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(R.string.about_title);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);

        TextView versionName = view.findViewById(R.id.about_version_number);
        String versionNameText = getString(R.string.version_number);
        // Both version labels put fixed values written in this class into a localised format
        // string, so they are not read from the installed package.
        versionName.setText(String.format(versionNameText, "1.4.1"));

        TextView versionCode = view.findViewById(R.id.about_version_code);
        String versionCodeText = getString(R.string.version_code_number);
        versionCode.setText(String.format(versionCodeText, 53));

        TextView termsAndConditions = view.findViewById(R.id.about_terms_and_conditions);
        TextView licences = view.findViewById(R.id.about_licenses);
        // The developer link is looked up as a plain View, so the row can be any layout and still
        // only needs a click listener.
        View developerLink = view.findViewById(R.id.apadmi);

        termsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTermsAndConditions();
            }
        });

        licences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicences();
            }
        });

        developerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDeveloperWebsite();
            }
        });
    }
    private void openTermsAndConditions() {
        // An implicit ACTION_VIEW intent lets the system pick which app shows the terms URL taken
        // from string resources.
        Intent openLink = new Intent(Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(getString(R.string.terms_and_conditions_url)));
        startActivity(openLink);
    }

    private void showLicences() {
        // A new WebView and dialog are built on every tap, and nothing holds on to them after the
        // dialog is shown.
        WebView webView = new WebView(getContext());
        webView.loadUrl("file:///android_asset/licences.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The WebView is the dialog's whole content, so the dialog has no title or buttons and is
        // dismissed the default way.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(webView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openDeveloperWebsite() {
        // Works like openTermsAndConditions(), but takes its URL from a different string resource.
        Intent openLink = new Intent(Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(getString(R.string.about_apadmi_url)));
        startActivity(openLink);
    }
}
