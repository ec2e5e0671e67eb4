/*
 * Implements RC4. The constructor runs key scheduling once into SERVER_KEY, initCrypto copies that
 * permutation into key and resets both indices, and serverKeyCrypto XORs data with the keystream.
 * Stream state persists between calls, so consecutive calls continue one keystream; because XOR
 * undoes itself, the same sequence started from initCrypto both encrypts and decrypts.
 */
package com.soldaria.midp;

public class Crypto
{
	// Key seed (placeholder values)
	public static final byte SSStr[] = {0x00, 0x00, 0x00, 0x00};
	public static final byte IVStr[] = {0x00, 0x00, 0x00, 0x00};

	public static final int SS[] = {0x00, 0x00, 0x00, 0x00};
	public static final int IV[] = {0x00, 0x00, 0x00, 0x00};
	

	private int streamIndex = 0;

	private int keyIndex = 0;

	/**
	 * Variable used for RC4 algorithm
	 */
	private int[] key;

	/**
	 * Contains the key for RC4, to use this key first copy the key to variable
	 * key[256] end then call serverKeyCrypto Containing 256 integers with values
	 * between 0 and 255.
	 */
	private int SERVER_KEY[];

	public Crypto()
	{
		key = new int[256];
		SERVER_KEY = new int[256];
		generateServerKey();
	}

	private void fillSeed(int[] seed) {
		int seedIndex = 0;

		// Fills the seed with SS and IV alternately, cutting the last copy short. For the
		// 256-entry seed and 4-entry arrays the loop reaches index 252 with 4 entries left, so IV
		// fills 252–255 and the pair repeats 32 times.
		while (seed.length - seedIndex > SS.length) {
			System.arraycopy(SS, 0, seed, seedIndex, SS.length);
			seedIndex += SS.length;

			if (seed.length - seedIndex <= IV.length) {
				System.arraycopy(IV, 0, seed, seedIndex, seed.length
						- seedIndex);
				return;
			}

			System.arraycopy(IV, 0, seed, seedIndex, IV.length);
			seedIndex += IV.length;
		}

		System.arraycopy(SS, 0, seed, seedIndex, seed.length - seedIndex);
	}

	private void generateServerKey() {
		final int[] seed = new int[SERVER_KEY.length];
		int sharedKey = 0;

		for (int s = 0; s < SERVER_KEY.length; s++) {
			SERVER_KEY[s] = s;
		}

		fillSeed(seed);

		for (int i = 0; i < SERVER_KEY.length; i++) {
			// SERVER_KEY starts as the identity 0–255, and each step swaps entry i with an index
			// advanced by that entry and the seed value. The result is a permutation of 0–255.
			sharedKey = (sharedKey + SERVER_KEY[i] + seed[i]) % 256;
			int temp = SERVER_KEY[i];

			SERVER_KEY[i] = SERVER_KEY[sharedKey];
			SERVER_KEY[sharedKey] = temp;
		}
	}

	private final void copyKey()
	{
		System.arraycopy(SERVER_KEY, 0, key, 0, SERVER_KEY.length);
	}

	public void initCrypto()
	{
		streamIndex = 0;
		keyIndex = 0;

		copyKey();
	}

	public final byte[] serverKeyCrypto(byte[] aData, boolean aCreateNew)
	{
		return serverKeyCrypto(aData, aData.length, aCreateNew);
	}

	public final byte[] serverKeyCrypto(byte[] aData, int aLength, boolean aCreateNew)
	{
		// aLength must not exceed aData.length. True XORs a fresh copy of the first aLength bytes;
		// false overwrites aData in place and returns it.
		if (aCreateNew)
		{
			final byte[] encryptedData = new byte[aLength];
			System.arraycopy(aData, 0, encryptedData, 0, aLength);

			int crypt = 0;

			for (int i = 0; i < aLength; i++)
			{
				streamIndex = (streamIndex + 1) % 256;
				keyIndex = (keyIndex + key[streamIndex]) % 256;

				final int temp = key[keyIndex];
				key[keyIndex] = key[streamIndex];
				key[streamIndex] = temp;

				crypt = ((key[streamIndex] + key[keyIndex]) % 256);
				encryptedData[i] = (byte) (encryptedData[i] ^ crypt);
			}

			aData = encryptedData;
		}
		else
		{
			int crypt = 0;

			for (int i = 0; i < aLength; i++)
			{
				streamIndex = (streamIndex + 1) % 256;
				keyIndex = (keyIndex + key[streamIndex]) % 256;

				final int temp = key[keyIndex];
				key[keyIndex] = key[streamIndex];
				key[streamIndex] = temp;

				crypt = ((key[streamIndex] + key[keyIndex]) % 256);

				aData[i] = (byte) (aData[i] ^ crypt);
			}
		}

		return aData;
	}
	
	
	/**
	 * This function calculates a CRC for the input string.
	 *
	 *
	 * @param aTerminal the input string.
	 * @return Return CRC integer.
	 */
	public int calcCRC(String aTerminal)
	{
	    // Calculate the checksum
	    initCrypto();
	    // Resets the cipher, sums each keystream byte XOR the character as a signed byte, and
	    // returns the complement. It leaves the stream advanced, so a stream in progress must be
	    // restarted with initCrypto afterwards.
	    int aOut = 0;
	    int temp;
	    for(int i = 0; i < aTerminal.length(); i ++)
	    {
	        streamIndex = (streamIndex + 1) % 256;
	        keyIndex = (keyIndex + key[streamIndex]) % 256;

	        temp = key[keyIndex];
	        key[keyIndex] = key[streamIndex];
	        key[streamIndex] = temp;

	        aOut += (byte) (((key[streamIndex] + key[keyIndex]) % 256) ^ aTerminal.charAt(i));
	    }
	    return ~aOut;
	}	
	
	
	
	
}
