package com.jalnetro.jalnetro.other;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The delivery addresses and phones used last, most recent first, offered as suggestions on the
 * contact form. Kept in a private file the same way as DeliveryHistoryHelper keeps postcodes.
 */
public class DeliveryAddressesHistory implements Serializable {
    private static final String FILE_NAME = "deliveryAddressesHistory.ser";
    private static final int MAX_SIZE = 3;

    private ArrayList<String> mAddresses = new ArrayList<>();
    private ArrayList<String> mPhones = new ArrayList<>();

    /**
     * Any read failure, including a missing file on first use, gives an empty history.
     */
    public static DeliveryAddressesHistory loadFromFile(Context context) {
        try {
            ObjectInputStream ois = new ObjectInputStream(context.openFileInput(FILE_NAME));
            // A class change that breaks reading throws an IOException, so the history starts
            // empty.
            DeliveryAddressesHistory history = (DeliveryAddressesHistory) ois.readObject();
            ois.close();
            return history;
        } catch (ClassNotFoundException | IOException e) {
            return new DeliveryAddressesHistory();
        }
    }

    public void saveToFile(Context context) {
        try {
            ObjectOutputStream ous = new ObjectOutputStream(
                    context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
            ous.writeObject(this);
            ous.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addToHistory(String address, String phone) {
        // The two lists are kept apart: after ("A", "1") then ("B", "1") the addresses are [B, A]
        // but the phones are [1].
        add(mAddresses, address);
        add(mPhones, phone);
    }

    // A repeated value moves to the front; the oldest ones beyond MAX_SIZE are dropped.
    private static void add(ArrayList<String> list, String value) {
        // As values stay unique, remove drops the only copy: [x, y, z] plus y gives [y, x, z].
        list.remove(value);
        list.add(0, value);
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    public List<String> getAddresses() {
        // The live list; changes by the caller are saved with the next saveToFile.
        return mAddresses;
    }

    public List<String> getPhones() {
        return mPhones;
    }
}
