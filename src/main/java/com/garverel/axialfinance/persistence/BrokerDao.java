/*
 * Stores broker rows in the BROKER table and builds broker objects from them. createBroker picks a
 * broker class for ids 0, 1 and 4 and fills it through loadBroker, which copies the name and code
 * and decrypts the LOGIN and PASSWORD columns. saveBroker writes the name and code, and
 * saveCredentials writes the two credential fields encrypted. encrypt and decrypt share one AES
 * key from createKeySpec and mark ciphertext with surrounding braces, so unmarked values read back
 * as plain text. Each method opens its own connection and logs failures instead of throwing.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.axialfinance.trading.brokers.lynx.LynxBrokerFactory;
import com.garverel.axialfinance.trading.brokers.simulator.SimulatorBroker;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerAbstract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.dbutils.DbUtils;

public class BrokerDao extends JdbcSupport {

    /**
     * On a missing row nothing is set, and an exception midway can leave the broker partly filled;
     * no exception reaches the caller.
     */
    public void loadBroker(int brokerNumber, Broker broker) {
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = getDataSource().getConnection();
            stmt = connection.prepareStatement("SELECT * FROM BROKER WHERE ID = ?");
            stmt.setInt(1, brokerNumber);
            ResultSet resultSet = stmt.executeQuery();

            if (!resultSet.next()) {
                logger.warning("Impossible lire le broker id " + brokerNumber);
                return;
            } else {
                broker.setBrokerNumber(brokerNumber);
                broker.setLabel(resultSet.getString("NOM"));
                broker.setUser(resultSet.getString("CODE"));

                // Broker 4 gets a fixed label and user whatever its NOM and CODE columns hold.
                if (brokerNumber == 4) {
                    broker.setLabel("LYNX");
                    broker.setUser("LYNX");
                }

                // LOGIN becomes the account number and PASSWORD the server field, the same two
                // fields saveCredentials encrypts back, so the pair round-trips.
                String login = decrypt(resultSet.getString("LOGIN"));
                broker.setAccountNumber(login);
                String password = decrypt(resultSet.getString("PASSWORD"));
                broker.setServer(password);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(connection, stmt, null);
        }
    }

    /**
     * Any id other than 0, 1 or 4 returns null without touching the database.
     */
    public Broker createBroker(int brokerId) {
        BrokerAbstract brokerAbstract = null;

        switch (brokerId) {
            case 0: {
                brokerAbstract = new SimulatorBroker();
                loadBroker(0, brokerAbstract);
                break;
            }
            case 1: {
                brokerAbstract = new IbBroker();
                loadBroker(1, brokerAbstract);
                break;
            }
            case 4: {
                brokerAbstract = new LynxBrokerFactory();
                loadBroker(4, brokerAbstract);
                break;
            }

        }
        return brokerAbstract;
    }

    public void saveBroker(int brokerNumber, String brokerName, String brokerLabel) {
        PreparedStatement stmt = null;
        Connection connection = null;
        int index;
        try {
            connection = getDataSource().getConnection();
            stmt = connection.prepareStatement("SELECT * FROM BROKER WHERE ID = ?");
            stmt.setInt(1, brokerNumber);
            ResultSet resultSet = stmt.executeQuery();
            // An existing row only gets CODE and NOM updated, so the LOGIN and PASSWORD written by
            // saveCredentials are kept.
            if (resultSet.next()) {
                stmt = connection.prepareStatement("UPDATE BROKER SET CODE = ?, NOM = ? WHERE ID = ?");
                index = 1;
                stmt.setString(index++, brokerName);
                stmt.setString(index++, brokerLabel);
                stmt.setInt(index, brokerNumber);
            } else {
                stmt = connection.prepareStatement("INSERT INTO BROKER (ID,CODE,NOM) VALUES (?,?,?)");
                index = 1;
                stmt.setInt(index++, brokerNumber);
                stmt.setString(index++, brokerName);
                stmt.setString(index, brokerLabel);
            }
            stmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        } finally {
            DbUtils.closeQuietly(connection, stmt, null);
        }
    }

    public void saveCredentials(Broker broker) {
        PreparedStatement stmt = null;
        Connection connection = null;
        int index;
        try {
            connection = getDataSource().getConnection();
            // This is an update only, so if no row has this broker number nothing is written;
            // saveBroker must create the row first.
            stmt = connection.prepareStatement("UPDATE BROKER SET LOGIN = ?, PASSWORD = ? WHERE ID = ?");
            index = 1;
            stmt.setString(index++, encrypt(broker.getAccountNumber()));
            stmt.setString(index++, encrypt(broker.getServer()));
            stmt.setInt(index, broker.getBrokerNumber());
            stmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'enregistrer les paramètres du courtier " + broker, e);
        } finally {
            DbUtils.closeQuietly(connection, stmt, null);
        }
    }

    private SecretKeySpec createKeySpec() {
        // The key is rebuilt from the string's bytes, in the platform default charset, on every
        // call.
        byte[] KEY_VALUE = "[PLACEHOLDER_KY]".getBytes();
        return new SecretKeySpec(KEY_VALUE, "AES");
    }

    private String encrypt(String text) {
        try {
            SecretKeySpec keySpec = createKeySpec();
            // Asking for the bare name "AES" leaves mode and padding to the provider default, and
            // decrypt must resolve the same name to read values back.
            Cipher cipher = Cipher.getInstance(keySpec.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            String result = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
            // on encadre les data chiffrées d'accolades
            return '{' + result + '}';
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            // On failure, including a null text whose getBytes throws, the input is returned
            // unencrypted and unbraced, so decrypt later passes it through as is.
            return text;
        }
    }

    private String decrypt(String encryptedText) {
        if (encryptedText == null) return null;
        // Values lacking either brace are taken as stored in plain text and returned unchanged.
        if (!encryptedText.startsWith("{") || !encryptedText.endsWith("}")) {
            return encryptedText;
        }
        try {
            SecretKeySpec keySpec = createKeySpec();
            Cipher cipher = Cipher.getInstance(keySpec.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The braces are stripped before Base64 decoding: "{R}" becomes "R".
            String encrypted = encryptedText.substring(1, encryptedText.length() - 1);
            byte[] raw = Base64.getDecoder().decode(encrypted);
            byte[] stringBytes = cipher.doFinal(raw);
            return new String(stringBytes);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage(), e);
            // A wrong key or damaged text returns the stored string, braces included, rather than
            // failing.
            return encryptedText;
        }
    }
}
