/*
 * Holds the text and drawable resource IDs for one usage tips page. All values are set once in the
 * constructor and are only read through getters afterwards. It is Serializable so that
 * UsageTipsFragment can put it into a saved-state bundle and read it back when it is recreated.
 */
package com.velnenor.swr30.extension.chromecast.model;

import java.io.Serializable;

/**
 * Object that represents an usage tips page, with the provided information to be statically created within the UsageTipsActivity
 */
public class UsageTipsPage implements Serializable {
    private String mTitle; //The title of the page: example Playback
    private String mDescription; //The description string: example: This shows playback controls.
    private int mImage; //ID of the first image that will be displayed
    /**
     * This line is optional; an empty string makes the fragment hide the second description view.
     */
    private String mDescriptionSecondLine;
    private int mSecondImage; // ID of the second image that will be displayed within the first (can be used to achieve image colouring)

    /**
     * The argument order puts both strings first and then both image IDs, which differs from the
     * field order, so check the order when adding a page.
     */
    public UsageTipsPage(String title, String description, String descriptionSecondLine, int image, int secondImage) {
        mTitle = title;
        mDescription = description;
        mImage = image;
        mDescriptionSecondLine = descriptionSecondLine;
        mSecondImage = secondImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getImage() {
        return mImage;
    }

    public int getSecondImage()  { return mSecondImage; }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionSecondLine() {
        return mDescriptionSecondLine;
    }
}
