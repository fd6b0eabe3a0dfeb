/*
 * Decrypts Base64 AES-CBC payloads off the UI thread and hands the plaintext to Unity. Parse
 * handles one payload. ParseList unpacks a Base64 blob holding several interleaved payloads,
 * decrypts each one with the same routine and returns them as a JSON array. In both tasks,
 * doInBackground does the work and onPostExecute messages the PelmetoXLSHelper game object through
 * OnParseComplete or OnParseListComplete. A failure yields null, which is sent as an empty string.
 */
package com.pelmeto.imangiutilities;

import android.os.AsyncTask;
import android.util.Base64;

import com.pelmeto.plugincore.PelmetoPluginJsonHelper;
import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("unused")
public class PelmetoXLSHelper
{
	public static void Parse( String inBase64String )
	{
		new ParseTask().execute( inBase64String );
	}

	public static void ParseList( String inBase64String )
	{
		new ParseListTask().execute( inBase64String );
	}

	private static class ParseListTask extends AsyncTask<String, Void, String>
	{
		protected String doInBackground( String... inInputs )
		{
			try
			{
				String InputString = inInputs[ 0 ];
				byte[] BaseByteArray = InputString.getBytes( "UTF-8" );

				byte[] TmpByteBuffer = Base64.decode( BaseByteArray, Base64.DEFAULT );

				// First byte is the count of strings
				int overallStringCount = ConvertUnsignedByte( TmpByteBuffer[ 0 ] );

				// The strings are interleaved: string N starts at byte N + 1 and steps by the string count.
				// Its first four bytes are a big-endian 32bit length, followed by its characters.
				String[] outputStrings = new String[ overallStringCount ];
				// The count is one unsigned byte, so a list holds at most 255 strings.
				for( int CurStringIndex = 0; CurStringIndex < overallStringCount; CurStringIndex++ )
				{
					// Worked example with 2 strings: string 0 takes its length from bytes 1, 3, 5,
					// 7 and its characters from 9, 11 and so on; string 1 uses 2, 4, 6, 8, then
					// 10, 12 and so on.
					int curSequentialByteCursor = CurStringIndex + 1;
					int stringLength = (ConvertUnsignedByte( TmpByteBuffer[ curSequentialByteCursor ] ) << 24);

					curSequentialByteCursor += overallStringCount;
					stringLength |= (ConvertUnsignedByte( TmpByteBuffer[ curSequentialByteCursor ] ) << 16);

					curSequentialByteCursor += overallStringCount;
					stringLength |= (ConvertUnsignedByte( TmpByteBuffer[ curSequentialByteCursor ] ) << 8);

					curSequentialByteCursor += overallStringCount;
					stringLength |= ConvertUnsignedByte( TmpByteBuffer[ curSequentialByteCursor ] );

					// A length past the buffer's end, or a negative one, throws; the whole list
					// call then returns null.
					byte[] curStringBuffer = new byte[ stringLength ];
					curSequentialByteCursor += overallStringCount;
					for( int CurCharIndex = 0; CurCharIndex < curStringBuffer.length; CurCharIndex++ )
					{
						curStringBuffer[ CurCharIndex ] = TmpByteBuffer[ curSequentialByteCursor ];
						curSequentialByteCursor += overallStringCount;
					}
					String inputString = new String( curStringBuffer, "UTF-8" );
					// Each entry is decrypted on its own; an entry that fails becomes null in the
					// list while the others still succeed.
					String outputString = ParseTask.DoParse( inputString );

					outputStrings[ CurStringIndex ] = outputString;
				}

				List<String> outputList = Arrays.asList( outputStrings );
				String outputJson = PelmetoPluginJsonHelper.toJsonString( outputList );

				return outputJson;
			}
			catch( Exception e )
			{
			}

			// Any exception here, such as a truncated buffer or bad Base64, lands in the empty
			// catch and ends with null.
			return null;
		}

		protected void onPostExecute( String inParseResults )
		{
			if( inParseResults == null )
			{
				inParseResults = "";
			}

			UnityPlayer.UnitySendMessage( "PelmetoXLSHelper", "OnParseListComplete", inParseResults );
		}

		private int ConvertUnsignedByte( byte SignedByte )
		{
			// Java bytes are signed, so for example byte -1 becomes 255 and byte 127 stays 127.
			int UnsignedByte = SignedByte;
			if( UnsignedByte < 0 )
			{
				UnsignedByte += 256;
			}

			return UnsignedByte;
		}
	}

	private static class ParseTask extends AsyncTask<String, Void, String>
	{
		public static String DoParse( String inBase64String )
		{
			try
			{
				String KeyString = "YbwDiqyYwk_6PpS+X?0wif|i6CD^28?PWh-JEK/X,Nx>'wcmi7t:Cmcp27>F]/yMD@Z.3tkEzT6E14jo";
				byte[] keyBytes = KeyString.getBytes( "UTF-8" );

				// The AES key is derived rather than stored: the SHA-512 digest of the fixed
				// string's UTF-8 bytes goes through a positive BigInteger, and bytes 18 to 33 of
				// its array give a 16-byte AES-128 key.
				MessageDigest sha = MessageDigest.getInstance( "SHA-512" );
				sha.reset();
				sha.update( keyBytes );
				byte[] digest = sha.digest();
				BigInteger bigInt = new BigInteger( 1, digest );
				byte[] aesKeyBytes = bigInt.toByteArray();
				aesKeyBytes = Arrays.copyOfRange( aesKeyBytes, 18, 34 );

				byte[] inBase64Bytes = inBase64String.getBytes( "UTF-8" );

				// The first 24 Base64 characters decode to the 16-byte IV, one AES block with two
				// padding characters.
				byte[] ivBytes = Base64.decode( inBase64Bytes, 0, 24, Base64.DEFAULT );

				// Three quarters of the whole input length is at least the decoded size of the
				// rest, so the copies below never overrun; for example, 1048 characters give a
				// 786-byte buffer, and the 1024 characters after the IV decode to at most 768
				// bytes.
				byte[] fullCipherBytes = new byte[ inBase64Bytes.length * 3 / 4 ];
				int fullCipherBytesWrittenUpTo = 0;
				int readFrom = 24;
				while( readFrom < inBase64Bytes.length )
				{
					int remainingBytes = inBase64Bytes.length - readFrom;
					// 1024 is a multiple of 4, so every chunk except possibly the last is whole
					// Base64 quads and decodes independently; 1500 characters after the IV are
					// read as 1024 then 476.
					int base64LengthToRead = Math.min( 1024, remainingBytes );

					byte[] cipherBytes = Base64.decode( inBase64Bytes, readFrom, base64LengthToRead, Base64.DEFAULT );
					System.arraycopy( cipherBytes, 0, fullCipherBytes, fullCipherBytesWrittenUpTo, cipherBytes.length );
					readFrom += base64LengthToRead;
					fullCipherBytesWrittenUpTo += cipherBytes.length;
				}

				// doFinal strips the PKCS7 padding; a wrong key or corrupt data usually throws
				// there, and the catch turns that into null.
				Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
				Key secretKey = new SecretKeySpec( aesKeyBytes, "AES" );
				IvParameterSpec iv = new IvParameterSpec( ivBytes );
				cipher.init( Cipher.DECRYPT_MODE, secretKey, iv );
				// Only the bytes actually written are decrypted, since the buffer was sized with
				// room to spare.
				byte[] plainTextBytes = cipher.doFinal( fullCipherBytes, 0, fullCipherBytesWrittenUpTo);

				String plainTextString = new String( plainTextBytes, "UTF-8" );

				return plainTextString;
			}
			catch( Exception e )
			{
			}

			// null for any failure, so callers cannot tell a bad key from bad input.
			return null;
		}

		protected String doInBackground( String... inInputs )
		{
			String InputString = inInputs[0];
			String ParseResults = DoParse( InputString );

			return ParseResults;
		}

		protected void onPostExecute( String inParseResults)
		{
			// Null becomes an empty string so Unity always receives a string, which makes a
			// failure look the same as empty plaintext.
			if( inParseResults == null )
			{
				inParseResults = "";
			}

			UnityPlayer.UnitySendMessage( "PelmetoXLSHelper", "OnParseComplete", inParseResults );
		}
	}
}
