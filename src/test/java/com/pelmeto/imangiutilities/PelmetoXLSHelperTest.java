/*
 * Tests for PelmetoXLSHelper, which decrypts data on an AsyncTask and sends the plain text to
 * Unity. The helpers rebuild the input format: encrypt produces the Base64 IV followed by the
 * Base64 AES-CBC cipher text, and interleave packs several such strings into one buffer for
 * ParseList. Background tasks are held in a paused executor until finishTasks runs them and idles
 * the main looper so the results reach Unity.
 */
package com.pelmeto.imangiutilities;

import static org.junit.Assert.assertEquals;

import com.pelmeto.TestApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PelmetoXLSHelperTest
{
	private PausedExecutorService _Background;

	@Before
	public void setUp() throws Exception
	{
		TestApp.launch();
		_Background = new PausedExecutorService();
		// AsyncTask work now waits in this executor instead of running at once. Nothing is
		// decrypted until runAll.
		ShadowPausedAsyncTask.overrideExecutor(_Background);
	}

	/** Encrypts a text the way the data is made: AES-CBC with the key the code derives, the IV first. */
	private static String encrypt(String text, byte ivByte) throws Exception
	{
		MessageDigest sha = MessageDigest.getInstance("SHA-512");
		byte[] digest = sha.digest("YbwDiqyYwk_6PpS+X?0wif|i6CD^28?PWh-JEK/X,Nx>'wcmi7t:Cmcp27>F]/yMD@Z.3tkEzT6E14jo".getBytes(StandardCharsets.UTF_8));
		// The digest as a positive BigInteger gains a leading zero byte when its first bit is set,
		// so the offsets count in that form. Bytes 18 to 33 give a 16-byte AES-128 key.
		byte[] key = Arrays.copyOfRange(new BigInteger(1, digest).toByteArray(), 18, 34);
		byte[] iv = new byte[16];
		Arrays.fill(iv, ivByte);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// A 16-byte IV always encodes to 24 Base64 characters with padding, so the parser can
		// split the input at a fixed point.
		return Base64.getEncoder().encodeToString(iv) + Base64.getEncoder().encodeToString(cipherText);
	}

	/** Interleaves the strings: a count byte, then byte k of string i at 1 + k * count + i. */
	private static String interleave(String... strings)
	{
		int longest = 0;
		for (String string : strings)
		{
			// Each entry is a 4-byte length plus the text. Base64 text is ASCII, so character
			// count equals byte count.
			longest = Math.max(longest, 4 + string.length());
		}
		byte[] buffer = new byte[1 + longest * strings.length];
		buffer[0] = (byte) strings.length;
		for (int i = 0; i < strings.length; i++)
		{
			byte[] bytes = strings[i].getBytes(StandardCharsets.UTF_8);
			byte[] entry = new byte[4 + bytes.length];
			entry[0] = (byte) (bytes.length >>> 24);
			entry[1] = (byte) (bytes.length >>> 16);
			entry[2] = (byte) (bytes.length >>> 8);
			entry[3] = (byte) bytes.length;
			System.arraycopy(bytes, 0, entry, 4, bytes.length);
			for (int k = 0; k < entry.length; k++)
			{
				// With two strings, entry bytes of string 0 land at 1, 3, 5… and those of string 1
				// at 2, 4, 6…. A shorter entry leaves zeros after its end.
				buffer[1 + k * strings.length + i] = entry[k];
			}
		}
		return Base64.getEncoder().encodeToString(buffer);
	}

	private void finishTasks()
	{
		_Background.runAll();
		TestApp.idle();
	}

	@Test
	public void parseSendsThePlainText() throws Exception
	{
		StringBuilder table = new StringBuilder("id,name\n");
		// With 200 rows the plain text spans many AES blocks, not just one.
		for (int row = 0; row < 200; row++)
		{
			table.append(row).append(",ship ").append(row).append('\n');
		}

		PelmetoXLSHelper.Parse(encrypt(table.toString(), (byte) 7));
		// A well-formed IV prefix followed by text that is not valid cipher data still produces a
		// result, an empty string.
		PelmetoXLSHelper.Parse("AAAAAAAAAAAAAAAAAAAAAA==broken");
		finishTasks();

		// Results arrive in call order: the decrypted table, then "" for the broken input.
		assertEquals(Arrays.asList(table.toString(), ""), TestApp.unityArguments("PelmetoXLSHelper.OnParseComplete"));
	}

	@Test
	public void parseListSendsEachText() throws Exception
	{
		PelmetoXLSHelper.ParseList(interleave(encrypt("first sheet", (byte) 1), encrypt("the second, longer sheet", (byte) 2)));
		finishTasks();

		// ParseList sends one JSON array holding the texts in input order.
		JSONArray texts = new JSONArray(TestApp.unityArguments("PelmetoXLSHelper.OnParseListComplete").get(0));
		assertEquals("first sheet", texts.getString(0));
		assertEquals("the second, longer sheet", texts.getString(1));
	}
}
