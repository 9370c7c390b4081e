package com.wellalin.online.launcher.api.models;

/** The "ban" object of a 403 {"error":"banned"}: why, until when (null: permanent) and its id. */
public class BanInfo {
    public String reason;
    public String until;
    public String banId;
}
