/*
 * Reply type shared by the list, query, glossary and event requests; audioinfos starts as an empty
 * AudioInfoCats.
 */
package com.minelix.solo.idaddy.audioinfo.model;

import java.io.Serializable;

public class AudioInfos implements Serializable {
    public AudioInfoCats audioinfos = new AudioInfoCats();
    public int retcode;
    public String msg;
}
