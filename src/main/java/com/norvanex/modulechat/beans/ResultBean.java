package com.norvanex.modulechat.beans;

import java.util.List;

/**
 * One chunk of a streamed chat completion: choices[i].delta.content holds the new text.
 */
public class ResultBean {
    private List<ChoicesDTO> choices;

    public List<ChoicesDTO> getChoices() {
        return choices;
    }

    public static class ChoicesDTO {
        private DeltaDTO delta;

        public DeltaDTO getDelta() {
            return delta;
        }
    }

    public static class DeltaDTO {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
