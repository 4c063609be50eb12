/*
 * Robolectric tests run mainActivity through its real lifecycle and drive the JavaScript bridge it
 * registers on its WebView under the name "jslock". Each test starts from the resumed activity
 * that launch builds. Helpers call bridge methods by name through reflection, read the activity's
 * private MediaPlayer fields, and read the WebView's last loaded URL, which is how page loads and
 * javascript: callbacks are observed. Sign-in goes through the Facebook stubs, whose Graph reply
 * is posted to the main looper, so each sign-in step idles that looper before asserting.
 */
package com.telbetor.kalkulatorenergiebtke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {
    private static final String PAGE = "file:///android_asset/index.html";
    private ActivityController<mainActivity> controller;
    private mainActivity activity;
    private WebView webView;

    @Before
    public void launch() {
        // ShadowMediaPlayer needs a MediaInfo for a data source before it will accept it; this
        // provider gives every source a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() runs create, start, postCreate and resume, so the page is already loaded and the
        // bridge registered when each test begins.
        controller = Robolectric.buildActivity(mainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.activity_html);
    }

    /**
     * Picks the first public method with a matching name, so overloads are not told apart; the
     * (Object[]) cast spreads the strings into separate arguments, and no strings match a
     * no-argument method.
     */
    private Object js(String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("jslock");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Gives null once the activity has dropped its reference to that player, which the tests use
     * to check that a player was released.
     */
    private MediaPlayer player(String name) throws Exception {
        Field field = mainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /**
     * Records javascript: URLs as well as page loads, so a callback the activity sends to the page
     * shows up here.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startsAndLoadsThePage() {
        assertSame(RuntimeEnvironment.getApplication(), globalVars.getInstance());
        assertEquals(PAGE, lastUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertFalse(settings.getDisplayZoomControls());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertNotNull(shadowOf(webView).getJavascriptInterface("jslock"));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void savesTheEmail() throws Exception {
        // Nothing is stored yet, so the bridge answers an empty string rather than null.
        assertEquals("", js("getUsers"));
        js("savedata", "ani@example.com");
        assertEquals("ani@example.com", js("getUsers"));
    }

    @Test
    public void savesTheSoundSetting() throws Exception {
        assertEquals("", js("getSounds"));
        js("saveSounds", "off");
        assertEquals("off", js("getSounds"));
    }

    @Test
    public void clipReplacesTheOneBeforeAndSkipsAMissingAsset() throws Exception {
        js("playAudio", "snd/click.wav");
        MediaPlayer first = player("mp");
        assertTrue(first.isPlaying());
        js("playAudio", "snd/click.wav");
        // Starting a second clip releases the first player (state END), so only one clip plays at
        // a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player("mp").isPlaying());
        // A missing asset leaves the field null: the earlier clip is gone and no new player is
        // kept.
        js("playAudio", "snd/missing.wav");
        assertNull(player("mp"));
    }

    @Test
    public void backgroundLoopsFollowsTheLifecycleAndStops() throws Exception {
        js("playAudioBG", "snd/bg.wav");
        MediaPlayer bg = player("mp2");
        assertTrue(bg.isLooping());
        assertTrue(bg.isPlaying());
        // The background loop follows onPause/onResume and also a full stop, restart, start and
        // resume cycle.
        controller.pause();
        assertFalse(bg.isPlaying());
        controller.resume();
        assertTrue(bg.isPlaying());
        controller.pause().stop();
        assertFalse(bg.isPlaying());
        controller.restart().start().resume();
        assertTrue(bg.isPlaying());
        js("stopAudio");
        assertNull(player("mp2"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bg).getState());
        // A second stopAudio while mp2 is already null must not throw.
        js("stopAudio");
        assertNull(player("mp2"));
    }

    @Test
    public void resetAndHomeReloadThePage() throws Exception {
        js("actreset");
        assertEquals(PAGE + "?acts=again", lastUrl());
        js("acthome");
        assertEquals(PAGE, lastUrl());
    }

    @Test
    public void facebookSignInSavesTheEmailOrTellsThePage() throws Exception {
        // The stub LoginManager starts the request with the requested permissions as a string-list
        // extra.
        js("fbconnects");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(request.getStringArrayListExtra("permissions").contains("email"));
        Intent profile = new Intent().putExtra("id", "7").putExtra("name", "Ani");
        // new Intent(profile) copies the id and name extras and adds an email; the stub
        // CallbackManager turns the extras into the token's profile, and the Graph reply arrives
        // only after the looper idles.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent(profile).putExtra("email", "ani@fb.com"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ani@fb.com", js("getUsers"));
        assertEquals("javascript:gonext()", lastUrl());

        js("savedata", "kept@example.com");
        js("fbconnects");
        // A profile without an email must not overwrite the saved address and must call gonexterr.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, profile);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kept@example.com", js("getUsers"));
        assertEquals("javascript:gonexterr()", lastUrl());

        // Reloading the home page first ensures the next gonexterr assertion cannot pass on the
        // URL left by the previous step.
        js("acthome");
        js("fbconnects");
        // Empty extras carry no id, so the stub Graph request hands over a null object.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:gonexterr()", lastUrl());

        js("acthome");
        js("fbconnects");
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:gonexterr()", lastUrl());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        js("playAudioBG", "snd/bg.wav");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Mau keluar dari Aplikasi?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The reference is taken before confirming, because leaving sets mp2 to null.
        MediaPlayer bg = player("mp2");
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming releases the background player and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bg).getState());
        assertNull(player("mp2"));
        assertTrue(activity.isFinishing());
    }
}
