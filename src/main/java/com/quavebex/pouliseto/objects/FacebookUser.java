/*
 * Holds a Facebook access token with the user's email, id and names. The second constructor takes
 * these from a FacebookInformation, storing its userId as uuid.
 */
package com.quavebex.pouliseto.objects;

import com.facebook.AccessToken;
import com.quavebex.pouliseto.library.FacebookInformation;

public class FacebookUser
{
    public AccessToken sessionAccessToken;
    public String      email;
    public String      uuid;
    public String      firstname;
    public String      lastname;

    /**
     * Leaves every field null, to be filled in later.
     */
    public FacebookUser ()
    {
    }
    public FacebookUser (AccessToken token, String email, String uuid, String firstname, String lastname)
    {
        sessionAccessToken = token;
        this.email = email;
        this.uuid = uuid;
        this.firstname = firstname;
        this.lastname = lastname;
    }
    public FacebookUser (AccessToken token, FacebookInformation infos)
    {
        sessionAccessToken = token;
        email = infos.email;
        uuid = infos.userId;
        firstname = infos.firstName;
        lastname = infos.lastName;
    }
}
