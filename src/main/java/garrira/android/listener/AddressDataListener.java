package garrira.android.listener;

/**
 * A page that takes the address picked in the address manager page.
 */
public interface AddressDataListener {

    void onAddressData(String addressData);
}
