/*
 * Checks the plugin's plain info calls on a host launched anew for each test: platform version,
 * file directories, app info and the signature check in getExeInfo. It also checks that an unknown
 * method is answered notImplemented.
 */
package com.orange.video_plugin;

import static com.orange.video_mon.FlutterHost.arguments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.orange.video_mon.FlutterHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost().launch(null);
    }

    @Test
    public void getPlatformVersion() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, host.call("getPlatformVersion", null).value);
    }

    @Test
    public void getFileInfo() throws Exception {
        // Only the two directory entries are checked, by substring, so other keys may vary.
        String json = (String) host.call("getFileInfo", null).value;
        assertTrue(json, json.contains("\"publicFileDir\":\"" + host.activity().getExternalFilesDir(null).getAbsolutePath() + "\""));
        assertTrue(json, json.contains("\"privateFileDir\":\"" + host.activity().getFilesDir().getAbsolutePath() + "\""));
    }

    @Test
    public void getAppInfoGivesWhatAppPutIntoAppConfig() throws Exception {
        assertEquals("{\"versionName\":\"1.2.0\",\"versionCode\":7,\"packageName\":\"com.orange.video_mon\"}",
                host.call("getAppInfo", null).value);
    }

    @Test
    public void getExeInfoVerifiesTheSignature() throws Exception {
        // Signs the data with a fresh RSA key pair under SHA1withRSA, the scheme that
        // Security.verify checks; key and signature travel as Base64.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("order 42".getBytes("UTF-8"));
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        // Changed data gives false, and so does an empty key.
        assertEquals("{\"data\":true,\"packageName\":\"com.orange.video_mon\"}", exeInfo(key, "order 42", signature));
        assertEquals("{\"data\":false,\"packageName\":\"com.orange.video_mon\"}", exeInfo(key, "order 43", signature));
        assertEquals("{\"data\":false,\"packageName\":\"com.orange.video_mon\"}", exeInfo("", "order 42", signature));
    }

    private Object exeInfo(String key, String data, String signature) throws Exception {
        // Key, data and signature go as key, data1 and data2 inside a nested info map.
        return host.call("getExeInfo", arguments("info", arguments("key", key, "data1", data, "data2", signature))).value;
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // A method that the plugin does not know gets notImplemented, not an error.
        assertEquals("notImplemented", host.call("getBatteryLevel", null).kind);
    }
}
