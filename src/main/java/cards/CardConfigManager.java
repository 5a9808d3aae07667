/*
 * Loads card type settings from an XML file in the app's assets into a map keyed by the text of
 * each item's typeid attribute. Callers run parseXML first, and the getters then read whatever
 * that call left in the map; getKeys returns the map's live key view.
 */
package cards;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardConfigManager {
	private Context			context;
	private Document		document;
	private Map<String, CardConfig> cards;

	public CardConfigManager(Context context) {
		cards = new HashMap<String, CardConfig>();
		this.context = context;
	}

	public int getCardConfigCount() {
		return cards.size();
	}

	public CardConfig getCardConfig(String typeId) {
		return cards.get(typeId);
	}

	public Set<String> getKeys() {
		return cards.keySet();
	}

	/**
	 * Returns true only when the whole file parsed. A missing attribute or a bad number throws, is
	 * caught and gives false, while any entries read before it stay in the map.
	 */
	public boolean parseXML(String configName) {
		boolean bReturn = false;

		try {
			InputStream is = context.getResources().getAssets()
					.open(configName);

			// Clearing only after the asset opens means a missing file leaves the earlier map
			// intact.
			cards.clear();

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);

			Element element = document.getDocumentElement();

			if (element.getNodeName().compareToIgnoreCase("ocrcard") != 0)
				return bReturn;

			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);

				if (node.getNodeName().compareToIgnoreCase("item") == 0) {
					NamedNodeMap attributes = node.getAttributes();
					CardConfig item = new CardConfig();

					item.typeId = Integer.parseInt(attributes.getNamedItem(
							"typeid").getNodeValue());
					item.typeName = attributes.getNamedItem("typename")
							.getNodeValue();
					item.width = Integer.parseInt(attributes.getNamedItem(
							"stdw").getNodeValue());
					item.height = Integer.parseInt(attributes.getNamedItem(
							"stdh").getNodeValue());
					item.supportDirection = Integer.parseInt(attributes
							.getNamedItem("camdir").getNodeValue());
					// Derived from the two parsed sizes: stdw 856 and stdh 540 give 540/856 ≈
					// 0.631. Because this is float division, a zero width yields infinity or NaN
					// instead of throwing.
					item.hwRate = (float) item.height / item.width;
					item.aspect = Float.parseFloat(attributes.getNamedItem(
							"aspect").getNodeValue());
					item.horSlop = Float.parseFloat(attributes.getNamedItem(
							"fhorslop").getNodeValue());
					item.verSlop = Float.parseFloat(attributes.getNamedItem(
							"fverslop").getNodeValue());

					// The key is the raw attribute text, so a repeated typeid replaces the earlier
					// item.
					String typeId = attributes.getNamedItem("typeid")
							.getNodeValue();
					cards.put(typeId, item);
				}
			}

			is.close();

			bReturn = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bReturn;
	}
}
