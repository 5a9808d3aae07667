/*
 * Holds the parsed encrypt config in an eagerly created singleton and answers whether a
 * db/table/column triple is listed in it. A lookup builds a single-branch path
 * encrypt→db→table→column and walks it down the config. At each level it takes the first child
 * whose name matches.
 */
package com.garrira.android.v2.base.component.storage.encrypt.config;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.base.component.storage.encrypt.EncryptConfigParser;

public class EncryptConfigManager {

    /**
     * Created at class load, so the constructor's GlobalApp.getApp() must already return the
     * application by first access.
     */
    private static EncryptConfigManager instance = new EncryptConfigManager();
    public ConfigNode config;

    public static EncryptConfigManager getInstance() {
        return instance;
    }

    private EncryptConfigManager() {
        // Parsed once; later changes to the XML resource are not reread.
        config = EncryptConfigParser.loadEncryptConfig(GlobalApp.getApp());
    }

    public boolean isEncryptedColumn(String dbName, String tableName, String column) {

        ConfigNode dbNode = new ConfigNode("encrypt");
        ConfigNode dbNode2 = new ConfigNode(dbName);
        ConfigNode tableNode = new ConfigNode(tableName);
        ConfigNode columnNode = new ConfigNode(column);

        dbNode.children.add(dbNode2);
        dbNode2.children.add(tableNode);
        tableNode.children.add(columnNode);

        return matchNode(config, dbNode);
    }

    private boolean matchNode(ConfigNode node1, ConfigNode node2) {
        // The roots must match. The parsed config root is always named "encrypt".
        if (node1.name.equals(node2.name)) {
            if (node1.children.isEmpty() && node2.children.isEmpty()) {
                return true;
            } else if (!node2.children.isEmpty()) {
                return matchChildren(node1, node2.children.get(0));
            }
        }
        return false;
    }

    private boolean matchChildren(ConfigNode node1, ConfigNode node2) {
        if (node1 != null && node2 != null) {
            boolean match = false;
            ConfigNode matchedChild = null;
            // The first child with a matching name wins, and later siblings with the same name are
            // never searched. So a column listed only under a second "users" table is not found.
            for (int i = 0; i < node1.children.size(); i++) {
                ConfigNode child = node1.children.get(i);
                if (child.name.equals(node2.name)) {
                    match = true;
                    matchedChild = child;
                    break;
                }
            }
            if (!match) {
                return false;
            } else {
                if (!node2.children.isEmpty()) {
                    return matchChildren(matchedChild, node2.children.get(0));
                } else {
                    // The path ends at the column, so a match is true even if the configured
                    // column has children.
                    return true;
                }
            }
        }
        return false;
    }

}
