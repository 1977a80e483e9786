package com.garverel.commun.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Assure le chiffrement et le déchiffrement de flux en fonction du password passé en argument du constructeur
 * 
 * Format du fichier chiffré:
 * 
 * 1. bytes 0-2 : "AES"
 * 2. byte 3 (1 byte) : taille de la clé en octets 
 * 3. bytes 4-19: IV (16 octets)
 * 4. bytes 20-end : données encodées, commençant par une copie chiffrée de l'IV
 * 
 * Avec la clé AES 128 bits utilisée ici, le byte 3 vaut 128/8 = 16.
 *
 */
class AesEncrypter {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int KEY_SIZE = 128;	
	private final SecretKey key;


	public AesEncrypter(String password) throws GeneralSecurityException {
		key = deriveKey(password);
	}


	/**
	 * The salt and iteration count are fixed, so the same password always yields the same key and
	 * a file can be decrypted with the password alone. Changing the salt, the count or KEY_SIZE
	 * makes existing files unreadable.
	 */
	private SecretKey deriveKey(String password) throws GeneralSecurityException {
		SecretKey temp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), "AESEncrypter".getBytes(), 8192, KEY_SIZE));
		// The derived bytes are rewrapped as a key labelled "AES" for the AES cipher.
		return new SecretKeySpec(temp.getEncoded(), "AES");
	}


	public void encryptFile(String inputFileName, String outputFileName) throws IOException, GeneralSecurityException {
		try(InputStream inStream = new BufferedInputStream(new FileInputStream(inputFileName));
				OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFileName))
				) {	
			encrypt(inStream, outStream);
		}
	}


	public void encrypt(InputStream inStream, OutputStream outStream) throws IOException, GeneralSecurityException {

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Initialising without an IV lets the provider pick a random one, which is read back here
		// so it can be written to the header.
		byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();

		outStream.write("AES".getBytes("UTF-8")); // magic header
		outStream.write((KEY_SIZE/8)); // key size in bytes
		outStream.write(iv); // write IV as header

		CipherOutputStream cipherOutStream = new CipherOutputStream(outStream, cipher);

		// On decryption the first block must give back the header IV, and a wrong key gives a
		// mismatch.
		cipherOutStream.write(iv); // duplicate iv in the encoded data to check key later

		// Encrypt the file content
		IOUtils.copy(inStream, cipherOutStream);

		cipherOutStream.flush();

		// The cipher stream is never closed, because closing it would also close outStream, which
		// may be a shared zip stream. doFinal writes the padded last block directly instead.
		// Example: a 100-byte input gives 16 + 100 = 116 bytes, which are padded to 128, so the
		// file is 20 + 128 = 148 bytes.
		outStream.write(cipher.doFinal());
	}

	public void decryptFile(String inputFileName, String outputFileName) throws IOException, GeneralSecurityException {
		try (InputStream inStream = new BufferedInputStream(new FileInputStream(inputFileName));
				OutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFileName))
				) {
			decrypt(inStream, outStream);
		}
	}


	public void decrypt(InputStream inStream, OutputStream outStream) throws IOException, GeneralSecurityException {

		// Check file header
		DataInputStream dataInput = new DataInputStream(inStream);
		byte[] magic = new byte[3];
		dataInput.readFully(magic);
		if(!new String(magic, "UTF-8").equals("AES")) 
			throw new IOException("Invalid file header");

		// Check key size
		int keySize = inStream.read() * 8;
		// read() returns -1 at the end of the stream, which gives -8 and fails this check.
		if (keySize != KEY_SIZE) 
			throw new IOException("Unsupported key length: " + keySize); // this should not happen with this implementation

		// Read IV
		byte[] iv = new byte[KEY_SIZE / 8];
		// The IV length reuses KEY_SIZE/8. For 128 bits this is 16 bytes, which is also the AES
		// block size.
		dataInput.readFully(iv);

		// Create cipher
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		// CipherInputStream finishes the cipher and strips the padding when the stream ends, so
		// doFinal is not called here.
		CipherInputStream cipherInStream = new CipherInputStream(inStream, cipher);

		byte[] iv2 = new byte[iv.length];
		cipherInStream.read(iv2);
		if (!Arrays.equals(iv, iv2)) 
			throw new InvalidKeyException("Wrong encryption key");

		// Decrypt
		IOUtils.copy(cipherInStream, outStream);
	}
}
