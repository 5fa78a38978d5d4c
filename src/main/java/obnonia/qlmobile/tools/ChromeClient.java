package obnonia.qlmobile.tools;

import android.webkit.WebChromeClient;

/** WebChromeClient of the app's web pages (risk assessment, account opening help): the default alerts and progress. */
public class ChromeClient extends WebChromeClient {
}
