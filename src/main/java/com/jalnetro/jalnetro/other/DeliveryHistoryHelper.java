/*
 * Keeps two short most-recent-first histories, one of typed postcodes and one of chosen delivery
 * addresses, as Java-serialized lists in files in the app's private storage. A caller reads a list
 * with its getter, then passes that same list and the new entry to the matching save method. The
 * save method moves or inserts the entry at the front, trims the list to the size cap and rewrites
 * the whole file. A read failure of any kind, including a missing file on first use, gives a new
 * empty list, and a write failure is only logged, so neither path throws.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;

import com.jalnetro.jalnetro.beans.UserAddressesBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings({"unchecked", "WeakerAccess"})
public class DeliveryHistoryHelper {
    private static final String FILE_NAME_POSTCODE = "postCodes.ser";
    private static final String FILE_NAME_ADDRESSES = "addresses.ser";
    // Cap shared by both histories: once three distinct entries are stored, adding a fourth drops
    // the oldest, which sits at the end of the list.
    private static final int MAX_SIZE = 3;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static ArrayList<String> getPostodes(Context context) {
        ArrayList<String> postcodes;

        if (context != null) {
            // openFileInput throws FileNotFoundException, an IOException, when nothing has been
            // saved yet, so the first call falls into the catch and returns an empty list;
            // try-with-resources closes both streams.
            try (FileInputStream in = context.openFileInput(FILE_NAME_POSTCODE);
                 ObjectInputStream ois = new ObjectInputStream(in)) {
                // The cast is unchecked because serialization loses the generic type, which is why
                // the class suppresses "unchecked".
                postcodes = (ArrayList<String>) ois.readObject();
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
                postcodes = new ArrayList<>();
            }
        } else {
            postcodes = new ArrayList<>();
        }
        return postcodes;
    }

    // The caller's list is changed in place before being written, so after the call it matches
    // what is on disk; MODE_PRIVATE replaces the whole file rather than appending.
    public static void savePostcodes(Context context, ArrayList<String> postcodes, String postcode) {
        if (context == null || postcodes == null || postcode == null) {
            return;
        }

        addPostcode(postcodes, postcode);
        try {
            ObjectOutputStream ous = new ObjectOutputStream(
                    context.openFileOutput(FILE_NAME_POSTCODE, Context.MODE_PRIVATE));
            ous.writeObject(postcodes);
            ous.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Matching uses String.equals, so entries differing only in case or spacing are kept
    // separately. Example: ["A","B","C"] plus "B" removes B, leaves [A,C] (under the cap), then
    // gives [B,A,C]; plus "D" instead trims C and gives [D,A,B].
    private static void addPostcode(ArrayList<String> postcodes, String postcode) {
        if (postcodes.isEmpty()) {
            postcodes.add(postcode);
        } else {
            if (postcodes.contains(postcode)) postcodes.remove(postcode);
            // A loop rather than a single remove, so a passed list already longer than the cap is
            // cut down too, always from the oldest end.
            while (postcodes.size() >= MAX_SIZE) {
                postcodes.remove(postcodes.size() - 1);
            }
            postcodes.add(0, postcode);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static ArrayList<UserAddressesBean> getAddresses(Context context) {
        ArrayList<UserAddressesBean> addresses;

        if (context != null) {
            try (FileInputStream in = context.openFileInput(FILE_NAME_ADDRESSES);
                 ObjectInputStream ois = new ObjectInputStream(in)) {
                addresses = (ArrayList<UserAddressesBean>) ois.readObject();
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
                addresses = new ArrayList<>();
            }
        } else {
            addresses = new ArrayList<>();
        }
        return addresses;
    }

    // Same flow as savePostcodes, writing the address list to its own file.
    public static void saveAddresses(Context context, ArrayList<UserAddressesBean> addressesList, UserAddressesBean address) {
        if (context == null || addressesList == null || address == null) {
            return;
        }

        addAddresses(addressesList, address);
        try {
            ObjectOutputStream ous = new ObjectOutputStream(
                    context.openFileOutput(FILE_NAME_ADDRESSES, Context.MODE_PRIVATE));
            ous.writeObject(addressesList);
            ous.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Addresses count as duplicates when their descriptions are equal, whatever their other fields
    // hold. Every entry with that description is removed through the iterator, which avoids the
    // ConcurrentModificationException a for-each removal would raise. The new object then goes to
    // the front, so its current data replaces the stored one.
    private static void addAddresses(ArrayList<UserAddressesBean> addressesList, UserAddressesBean address) {
        if (addressesList.isEmpty()) {
            addressesList.add(address);
        } else {
            Iterator<UserAddressesBean> i = addressesList.iterator();
            while (i.hasNext()) {
                UserAddressesBean bean = i.next();
                if (bean.getDescription().equals(address.getDescription())) {
                    i.remove();
                }
            }
            while (addressesList.size() >= MAX_SIZE) {
                addressesList.remove(addressesList.size() - 1);
            }
            addressesList.add(0, address);
        }
    }
}
