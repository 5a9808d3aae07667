package cn.sharesdk.customize;

import com.garrira.android.entity.BaseEntity;

import org.json.JSONObject;

/** The reply to a share report: only the envelope (code, subcode, message) is read. */
public class ShareResponse extends BaseEntity {

    @Override
    protected void getResult(JSONObject result) {
    }
}
