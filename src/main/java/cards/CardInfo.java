/*
 * Holds one recognition result: the card type name, the page type, the recognized fields as
 * RecoItem entries, the source config and the card bitmap. parseRecoResult fills it from a result
 * XML string and takes over the bitmap. The Parcelable methods move everything except the bitmap
 * between components.
 */
package cards;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfo implements Parcelable {
	private static final String TAG = CardInfo.class.getSimpleName();
	
	public String 				cardType;
	public int					pageType;
	public CardConfig 			cardConfig;
	/**
	 * Replaced by the Parcel constructor, and cleared and refilled by parseRecoResult for each
	 * CONTENT element.
	 */
	public ArrayList<RecoItem>	itemArray = new ArrayList<RecoItem>();
	public Bitmap				cardImg;
	
	public CardInfo() {}
	
	public CardInfo(CardConfig cardConfig) {
		this.cardConfig = cardConfig;
	}
	
	/**
	 * Returns false and keeps the previous bitmap if parsing throws, the root is not CARD or the
	 * root has no children. Fields set before such an exit keep their new values. The string is
	 * encoded to GBK bytes before the parser reads it.
	 */
	public boolean parseRecoResult(String xmlEx, Bitmap bitmap) {
		boolean bReturn = false;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        
	        Document doc = builder.parse(new ByteArrayInputStream(xmlEx.getBytes("gbk")));
	        Element element = doc.getDocumentElement();
	        
	        if (element.getNodeName().compareToIgnoreCase("CARD") != 0) {
	        	return bReturn;
	        }
	        
	        String cardType = element.getAttributes().getNamedItem("cardtypeid").getNodeValue();
	        String pageType = element.getAttributes().getNamedItem("pagetype").getNodeValue();
	        
	        // The type name comes from cardConfig, so the object must have been built with a
	        // config. Otherwise this throws, is caught, and the method returns false.
	        this.cardType = cardConfig.typeName;
	        this.pageType = Integer.valueOf(pageType);
	        
	        NodeList itemList = element.getChildNodes();
	        if (itemList.getLength() < 1) {
	        	return bReturn;
	        }
	        
	        for (int i = 0; i < itemList.getLength(); i++) {
	            Node node = itemList.item(i);
	            
	            if (node.getNodeName().compareToIgnoreCase("CONTENT") == 0) {
	            	// Cleared for each CONTENT element, so when several appear only the last one's
	            	// items remain.
	            	itemArray.clear();
	            	NodeList contentList = node.getChildNodes();
	            	for (int j = 0; j < contentList.getLength(); j++) {
	            		Node ocrItem = contentList.item(j);
	            		
	            		if (ocrItem.getNodeName().compareToIgnoreCase("OCRItem") == 0) {
	            			RecoItem item = new RecoItem();
	            			item.ItemID = Integer.valueOf(ocrItem.getAttributes().getNamedItem("ItemID").getNodeValue());
	            			item.KeyWord = ocrItem.getAttributes().getNamedItem("KeyWord").getNodeValue();
	            			item.OCRText = ocrItem.getAttributes().getNamedItem("OCRText").getNodeValue();
	            			item.rect = ocrItem.getAttributes().getNamedItem("rect").getNodeValue();
	            			itemArray.add(item);
	            		}
	            	}
	            }
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return bReturn;
		}
		
		// The old bitmap is recycled and replaced only after a successful parse. The new bitmap
		// then belongs to this object, which recycles it on the next successful call.
		if (this.cardImg != null) {
			this.cardImg.recycle();
		}
		
		this.cardImg = bitmap;
		
		bReturn = true;
		
		return bReturn;
	}
	
	public String toString() {
		String result = new String();
		
		result += ("CardType:" + cardType + ", PageType:" + pageType + "\n");
		result += ("ItemCount:" + itemArray.size() + "\n");
		
		for (RecoItem recoItem : itemArray) {
			result += ("ItemID:" + recoItem.ItemID + ", KeyWord:" + recoItem.KeyWord + ", OCRText:" + recoItem.OCRText + "\n");
		}
		
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the private Parcel constructor. cardImg is not written, so a
		// copy rebuilt from a Parcel has a null bitmap.
		dest.writeString(cardType);
		dest.writeInt(pageType);
		dest.writeList(itemArray);
		dest.writeParcelable(cardConfig, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	private CardInfo(Parcel in) {
		cardType = in.readString();
		pageType = in.readInt();
		itemArray = in.readArrayList(RecoItem.class.getClassLoader());
		cardConfig = in.readParcelable(CardConfig.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
		public CardInfo createFromParcel(Parcel in) {
			return new CardInfo(in);
		}
		public CardInfo[] newArray(int size) {
			return new CardInfo[size];
		}
	};
}
