/*
 * Categories and contents of a list or query reply; both lists start as empty ArrayLists, so a
 * fresh instance can be iterated without null checks.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioInfoCats implements Serializable {
    public List<AudioCatInfo> cats = new ArrayList<>();
    public List<AudioContent> contents = new ArrayList<>();

}
