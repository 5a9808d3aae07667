/*
 * Provides one shared preferences store that encrypts values written to and read from named files
 * through StorageCipher. Each typed setter encrypts its value to a string, and saveEncrypted
 * writes it as a one-entry map. Each typed getter reads the stored string and decrypts it. It
 * falls back to the caller's default when nothing is stored or decryption yields null. The
 * remaining put, save and get methods are aliases that forward to the inherited key-only or file
 * accessors.
 */
package com.garrira.android.v2.base.component.storage;

import java.util.HashMap;

import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.v2.base.component.storage.encrypt.StorageCipher;

public class DefaultStorage extends PrefsManagerV2{

    /**
     * Created eagerly when the class is initialized, so getInstance2 always returns this same
     * instance.
     */
    private static DefaultStorage instance = new DefaultStorage();

    public static DefaultStorage getInstance2(){
        return  instance;
    }

    @Override
    protected String getPrefsName() {
        return "en_garrira";
    }

    @Override
    public void setIntInFile(String file, String name, int value) {
        String encryptData = StorageCipher.encryptInt(value);
        saveEncrypted(file,name,encryptData);
    }

    private void saveEncrypted(String file,String name,String encryptData){
        try {
            // The single pair is wrapped in a map because saveValues takes a batch. Any exception
            // is printed and dropped, so the caller never learns that a write failed.
            HashMap<String,String> datas = new HashMap<String, String>();
            datas.put(name,encryptData);
            saveValues(null,file,datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLongInFile(String file, String name, long value) {
        String encryptData = StorageCipher.encryptLong(value);
        saveEncrypted(file,name,encryptData);
    }

    @Override
    public void setStringInFile(String file, String name, String value) {
        String encryptData = StorageCipher.encryptString(value);
        saveEncrypted(file,name,encryptData);
    }

    @Override
    public void setBooleanInFile(String file, String name, boolean value) {
        String encryptData = StorageCipher.encryptBoolean(value);
        saveEncrypted(file,name,encryptData);
    }

    @Override
    public int getIntInFileOrDefault(String filename, String key, int defValue) {
        // Every type is stored as an encrypted string, so the raw value is always read as String
        // and converted only after decryption.
        String data = getValue(filename,key,String.class);
        Integer retValue = null;
        if(data != null){
            retValue = StorageCipher.decryptInt(data);
        }

        // A missing entry and a null decryption result both lead to defValue; for example, an
        // absent key with defValue 5 returns 5.
        if(retValue != null){
            return retValue;
        }else{
            return defValue;
        }
    }

    @Override
    public long getLongInFileOrDefault(String filename, String key, long defValue) {
        String data = getValue(filename,key,String.class);
        Long retValue = null;
        if(data != null){
            retValue = StorageCipher.decryptLong(data);
        }

        if(retValue != null){
            return retValue;
        }else{
            return defValue;
        }
    }

    @Override
    public String getStringInFileOrDefault(String filename, String key, String defValue) {
        String data = getValue(filename,key,String.class);
        String retValue = null;
        if(data != null){
            retValue = StorageCipher.decryptString(data);
        }
        if(retValue!= null){
            return retValue;
        }else{
            return defValue;
        }
    }

    @Override
    public Boolean getBooleanInFileOrDefault(String filename, String key, Boolean defValue) {
        String data = getValue(filename,key,String.class);
        Boolean retValue = null ;
        if(data != null){
            retValue = StorageCipher.decryptBoolean(data);
            }
        // Unlike the primitive variants, this returns null when nothing is stored and the caller
        // passed a null defValue.
        if(retValue != null){
            return retValue;
        }else{
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public void putInt(String key, int value) {
        setInt(key, value);
    }

    public void setValue(String key, String value) {
        setString(key, value);
    }

    public void saveString(String key, String value) {
        setString(key, value);
    }

    public void saveValue(String file, String key, String value) {
        // Unlike the key-only aliases around it, this one goes through the encrypting file setter.
        setStringInFile(file, key, value);
    }

    public void setIntValue(String key, int value) {
        setInt(key, value);
    }

    public Boolean getBoolean(String key, Boolean defValue) {
        return getBooleanOrDefault(key, defValue);
    }

    public boolean isTrue(String key) {
        // Comparing against Boolean.TRUE treats a null result the same as false.
        return Boolean.TRUE.equals(getBoolean(key));
    }

    public int getInt(String file, String key) {
        return getIntInFile(file, key);
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public int getIntValue(String key, int defValue) {
        return getIntOrDefault(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getStringOrDefault(key, defValue);
    }

    public String getValue(String key, String defValue) {
        return getStringOrDefault(key, defValue);
    }
}
