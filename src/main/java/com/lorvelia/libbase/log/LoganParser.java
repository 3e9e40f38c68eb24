package com.lorvelia.libbase.log;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Logan 日志文件解密: 每条记录为一行 Base64(AES/CBC/PKCS5Padding(utf8 文本)),
 * 解密后每条记录输出为一行明文
 */
public class LoganParser {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public LoganParser(byte[] encryptKey, byte[] encryptIv) {
        keySpec = new SecretKeySpec(encryptKey, "AES");
        ivSpec = new IvParameterSpec(encryptIv);
    }

    /**
     * Neither stream is closed; the output is flushed. A record that does not decrypt (for
     * example a line cut short when the app was killed) is skipped. A failure of the cipher or of
     * either stream is thrown as a RuntimeException.
     */
    public void parse(InputStream in, OutputStream out) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                byte[] plain;
                try {
                    plain = cipher.doFinal(Base64.decode(line, Base64.DEFAULT));
                } catch (IllegalArgumentException | GeneralSecurityException e) {
                    e.printStackTrace();
                    // Start the next record from the initial state again.
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                    continue;
                }
                writer.write(new String(plain, StandardCharsets.UTF_8));
                writer.write('\n');
            }
            writer.flush();
        } catch (IOException | GeneralSecurityException e) {
            throw new RuntimeException("日志解析失败", e);
        }
    }
}
