/*
 * Extends the downloader service base; its overrides return a key string, the class name of
 * PlayExpansionFileDownloaderAlarmReceiver, and the salt array kept in SALT.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

import c.b.a.d.a.a.i.e_2;

public class PlayExpansionFileDownloaderService extends e_2 {
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
                    13, 14, 15, 16, 17, 18, 19, 20
    };

    @Override
    public String h() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    @Override
    public String f() {
        return PlayExpansionFileDownloaderAlarmReceiver.class.getName();
    }

    @Override
    public byte[] i() {
        return SALT;
    }
}
