package net.caltano.check;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import net.caltano.conf.AppConfig;

/**
 * Signs request parameters: adds the time {@code ts} and {@code sign}, the CRC32 (hex) of the
 * parameters sorted by name ({@code k=v&...}) followed by the app's stat key.
 */
public final class CRC {

    public static void sign(Context context, Map<String, String> params) {
        params.remove("sign");
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            text.append(param.getKey()).append('=').append(param.getValue()).append('&');
        }
        text.append(AppConfig.statKey);
        CRC32 crc = new CRC32();
        crc.update(text.toString().getBytes());
        params.put("sign", Long.toHexString(crc.getValue()));
    }
}
