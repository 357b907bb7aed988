/*
 * Only createFragment has behavior; everything else is a string constant. Most constants hold
 * fragment class names that callers hand to createFragment, which instantiates the class by
 * reflection and returns the new instance with its arguments attached, or null when the class
 * cannot be loaded or built.
 */
package com.privetia.meetme.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Holds fragment class names and tag strings; createFragment loads a class by its simple name from
 * com.privetia.meetme.fragment.
 */
public class FragmentFactory extends FragmentActivity {
    /**
     * Like the constants below it, the value is a bare class name that is resolved under
     * com.privetia.meetme.fragment.
     */
    public static final String LOGINFRAGMENT="LoginFragment";

    /**
     * Each value must exactly match a class name in com.privetia.meetme.fragment, because
     * createFragment looks it up by reflection. If a class is renamed without its constant,
     * creation returns null.
     */
    public static final String EVENTMAINFRAGMENT = "MenuFragment";
    public static final String EVENTABOUTFRAGMENT = "AboutFragment";
    /**
     * Same value as MESSAGESFRAGMENT, so both constants create the same class.
     */
    public static final String EVENTMYMESSAGEFRAGMENT ="MessagesFragment";
    public static final String EVENTFEEDBACKFRAGMENT = "SuggestionFragment";
    public static final String EVENTMENUFRAGMENT="EventmenuFragment";
    public static final String EVENTCURRENTFRAGMENT="CurrentUserFragment";
    public static final String EVENTSFRAGMENT="EventsFragment";
    public static final String PERSONALEVENTFRAGMENT="PersonalEventFragment";
    public static final String EXHIBTORFRAGMENT="ExhibitorFragment";
    public static final String SPONSORFRAGMENT="SponsorFragment";
    public static final String SURVEYNFRAGMENT="SurveyFragment";
    public static final String PARTIVIPANTSNFRAGMENT="PartivipantsFragment";
    public static final String MESSAGESFRAGMENT="MessagesFragment";
    public static final String MYNOTESFRAGMENT="NoteFragment";
    public static final String FRIENDSFRAGMENT="FriendsFragment";
    public static final String MYSCHEDULESFRAGMENT="MySchedulesFragment";
    public static final String MYEXHIBTORFRAGMENT="MyExhibitorFragment";
    public static final String MAPFRAGMENT= "MapFragment";
    public static final String HOMEFRAGMENT="HomeFragment";
    public static final String NEWSFRAGMENT="NewsFragment";
    public static final String EDITUSERPHONEFRAGMENT="EditUserPhoneFragment";
    public static final String EDITUSERJOBFRAGMENT="EditUserJobFragment";
    public static final String EDITUSERCOMPANYFRAGMENT="EditUserCompanyFragment";
    public static final String EDITUSERNAMEFRAGMENT="EditUserNameFragment";
    public static final String EDITUSERPASSWORDFRAGMENT="EditUserPasswordFragment";
    public static final String EDITUSERCONTENTFRAGMENT="EditUserContentFragment";
    public static final String INTRODUCTIONFRAGMENT="IntroductionFragment";
    public static final String PDFFRAGMENT="PDFFragment";
    public static final String SCHEDULESFRAGMENT="SchedulesFragment";
    public static final String DISCUSSIONFRAGMENT="DiscussionFragment";



    public static final String fromSpeaker="fromSpeaker";
    public static final String fromExhibitorDetail="fromExhibitorDetail";
    public static final String fromParvite="fromParvite";
    /**
     * From here on, the camel-case constants again hold class names for createFragment.
     */
    public static final String mAddNoteFragment = "AddNoteFragment";
    public static final String newDetailFragment = "NewsDetailFragment";
    public static final String mapDetailFragment="MapDetailFragment";
    public static final String PictureFragment = "EventPicturesFragment";
    public static final String mAddContentFragment ="AddContentFragment";
    public static final String mExhibitorDetailFragment= "ExhibitorDetailFragment";
    public static final String mFriendDetailFragment= "FriendDetailFragment";
    public static final String mScheduleDetailFragment= "ScheduleDetailFragment";
    public static final String mDiscussionDetailFragment ="DiscussionDetailFragment";
    public static final String mSchedulesDetailContentFragment="SchedulesDetailContentFragment";
    public static final String mSendMessageFragment = "SendMessageFragment";
    public static final String mSpeakerDetailFragment = "SpeakersDetailFragment";
    public static final String mMyFriendsFragment="MyFriendsFragment";
    public static final String mSurveyWebFragment="SurveyWebviewFragment";
    public static final String mSponsorDetailFragment = "SponsorDetailFragment";
    public static final String disscussdetil = "DiscussionDetailsActivity";

    /**
     * Builds com.privetia.meetme.fragment plus fragmentName, instantiates it through a public
     * no-argument constructor and attaches args, which may be null. Any failure, such as an
     * unknown class, no accessible constructor, or a class that is not a support Fragment, is
     * caught and yields null, so callers must check the result.
     */
    public static Fragment createFragment(String fragmentName,Bundle args){
        Fragment fragment = null;
        try{
            // For example, MapFragment becomes com.privetia.meetme.fragment.MapFragment.
            Class<?> fragmentClass = Class.forName("com.privetia.meetme.fragment."+fragmentName);
            fragment = (Fragment) fragmentClass.newInstance();
            // Set on the fresh instance so the arguments are kept when the fragment is recreated.
            fragment.setArguments(args);
        }catch(Exception e){
            e.printStackTrace();
            fragment = null;
        }
        return fragment;
    }


}
