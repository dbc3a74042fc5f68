/*
 * Checks notices from the bare server jid and room messages with special thread values. Funds,
 * distinction and vip notices set static values, preferences and events, and the "zngarmsg" switch
 * stops server notices from being stored. Room upload and distinction threads raise events. Group
 * voice clips are downloaded from a local HTTP server, saved once and played.
 */
package org.fenbevan.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenbevan.android.MessageStore;
import org.fenbevan.android.nawrs.MelodyService;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import other.melody.ejabberd.packet.Message;

public class ServerNoticesTest extends ChatTestBase {
    private static final String SERVER = "syriatalk.org";

    @Test
    public void serverNoticesSetFundsDistinctionAndVip() {
        // The text after the keyword, with its leading space, becomes the value: "your funds 50"
        // gives " 50".
        connection.receive(message(SERVER, Message.Type.normal, "your funds 50", "61"));
        connection.receive(message(SERVER, Message.Type.normal, "tmez gold", "62"));
        connection.receive(message(SERVER, Message.Type.normal, "vip 30 days", "63"));
        // Runs the work posted to the main looper before the values are checked.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        assertEquals(" 50", MessageListener.funds);
        assertEquals(" 50", preferences.getString("funds", null));
        assertEquals(" gold", MessageListener.tmezText);
        // Event 77 is expected after the tmez notice, and event 31 after the vip notice.
        assertTrue(events.containsKey(77));
        assertEquals(" 30 days", MelodyService.vipText);
        assertTrue(events.containsKey(31));
        assertEquals(" 30 days", preferences.getString("vip", null));
        int stored = MessageStore.items.size();
        // With "zngarmsg" set, a further server notice must not add to the stored count.
        preferences.edit().putBoolean("zngarmsg", true).commit();
        connection.receive(message(SERVER, Message.Type.normal, "maintenance tonight", "64"));
        assertEquals(stored, MessageStore.items.size());
    }

    @Test
    public void roomSpecialsDispatchUploadAndDistinction() {
        Message upload = message(ROOM + "/sam", Message.Type.groupchat, "uploading", "71");
        // The thread "is Upload Room" is expected to make this message event 465, carrying the
        // nick and the bare room jid, and to store nothing.
        upload.setThread("is Upload Room");
        connection.receive(upload);
        assertEquals("sam", events.get(465).getString("nick"));
        assertEquals(ROOM, events.get(465).getString("jid"));
        assertTrue(MessageStore.items.isEmpty());

        // The body splits on ':' into three fields. The third field, "star", is expected in event
        // 8 and in roomNicks for the room.
        Message distinction = message(ROOM + "/sam", Message.Type.groupchat, "مبروك التميز:حساب:star", "72");
        distinction.setThread("التميز");
        connection.receive(distinction);
        assertEquals("star", events.get(8).getString("nick"));
        assertEquals(ROOM, events.get(8).getString("room"));
        assertEquals("star", MessageListener.roomNicks.get(ROOM));

        events.clear();
        // From the distinction-named sender, the word "nova8" is expected to yield the nick "nova"
        // for event 8.
        connection.receive(message(ROOM + "/التميز", Message.Type.groupchat, "مبروك: nova8 اليوم", "73"));
        assertEquals("nova", events.get(8).getString("nick"));
        Message unlike = message(ROOM + "/sam", Message.Type.groupchat, "congrats", "74");
        unlike.setThread("التميز");
        connection.receive(unlike);
        connection.receive(message(ROOM + "/التميز", Message.Type.groupchat, "welcome", "75"));
        // Messages 72 through 75 are all expected to be stored, so the plain "welcome" is the
        // fourth entry.
        assertEquals("welcome", MessageStore.items.get(3).body);
    }

    @Test
    public void groupVoiceClipIsDownloadedOnceAndPlayed() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A local HTTP server answers each clip request with the request path as the body and
        // counts the requests.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/upload/uploadaudio/", exchange -> {
            requests.incrementAndGet();
            byte[] clip = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        server.start();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // as a device: no start unprepared
        });
        // A clip is expected to be saved under the audio folder as "0" followed by its thread
        // value.
        String path = Storage.Paths.audio + "0clip1";
        // clip1 gets media info with a 100 ms duration. clip2 throws IOException when used as a
        // data source, so it cannot be prepared or started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(Storage.Paths.audio + "0clip2"), new IOException("corrupt"));
        // AsyncTask work runs inline, so each download finishes within its own pass of the loop.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // clip1 twice, to show a saved clip is not fetched again; a thread with a
            // parent-directory segment; and the corrupt clip2.
            for (String thread : new String[]{"clip1", "clip1", "../x", "clip2"}) {
                Message clip = message(SERVER, Message.Type.normal, "مقطع صوتي جماعي", "81");
                clip.setThread(thread);
                connection.receive(clip);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }

        // clip1 and clip2 are downloaded once each, two requests apiece. The repeated clip1 and
        // ../x fetch nothing.
        assertEquals(4, requests.get()); // one download asks for its body and its length
        // One player each for clip1 and clip2. Only clip1's player is playing, because clip2 fails
        // to load.
        assertEquals(2, players.size());
        assertTrue(players.get(0).isPlaying());
        // The saved clip1 file holds the server's response, which is its own request path.
        assertEquals("/upload/uploadaudio/clip1", new String(java.nio.file.Files.readAllBytes(new File(path).toPath())));
        // No file is created for the ../x thread.
        assertFalse(new File(Storage.Paths.audio + "0../x").exists());
    }
}
