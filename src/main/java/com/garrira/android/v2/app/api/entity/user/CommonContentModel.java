/*
 * Shared text content reply: an appeal block, ID example entries with title, url and content, and
 * a bank card explanation with tips.
 */
package com.garrira.android.v2.app.api.entity.user;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class CommonContentModel extends JsonModel {

    public AppealEntity appeal;
    public List<IdExamplesEntity> idExamples;
    public BankcardExplain bankcardExplain;

    public static class AppealEntity {
        public String title;
        public List<String> tips;
        public String description;
        /**
         * Lines are a label with texts. Paragraphs nest one level deeper, with a label over items
         * that each hold a label and texts.
         */
        public List<LineContentEntity> lineContent;
        public List<ParagraphContentEntity> paragraphContent;

        public static class LineContentEntity {
            public String label;
            public List<String> texts;
        }

        public static class ParagraphContentEntity {
            public String label;
            public List<ItemsEntity> items;

            /**
             * Same shape as LineContentEntity, but a separate type.
             */
            public static class ItemsEntity {
                public String label;
                public List<String> texts;
            }
        }
    }

    public static class IdExamplesEntity {
        public String title;
        public String url;
        public String content;
    }

    public static class BankcardExplain {
        public String title;
        public List<String> tips;
    }
}
