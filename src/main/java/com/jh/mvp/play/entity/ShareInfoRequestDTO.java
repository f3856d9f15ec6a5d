/*
 * Holds one ShareInfoDTO under its only field, arg, so serialising this object gives the wrapped
 * body.
 */
package com.jh.mvp.play.entity;

/**
 * Wraps a ShareInfoDTO as {"arg":{...}}, the body the ShareStory call expects.
 */
public class ShareInfoRequestDTO {

    private ShareInfoDTO arg;

    public void setArg(ShareInfoDTO arg) {
        this.arg = arg;
    }
}
