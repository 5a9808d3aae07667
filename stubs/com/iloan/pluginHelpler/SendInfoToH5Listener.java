package com.iloan.pluginHelpler;

/** Stand-in for the loan plugin's callback (outside SDK, not served by any registry): the plugin's answer for the H5 page. */
public interface SendInfoToH5Listener {

    void sendInfoToH5(String info);
}
