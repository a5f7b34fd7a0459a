/*
 * Builds the station list the player shows, choosing one of three fixed line-ups by comparing the
 * app's name resource with hard-coded strings. Each entry is a RadioStation built from an id, a
 * background image, a channel image, a display name, a slogan, an .m3u stream address and a .json
 * address. In the first line-up, one slot changes with the current date, using two helpers that
 * read the device calendar. Each call builds a new list and reads the date again, so the seasonal
 * slot reflects the moment of the call.
 */
package at.lorlerex.radiofm1.config;

import android.content.Context;

import at.lorlerex.radiofm1.models.RadioStation;

import io.glimr.sdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no state; every member is static, and results depend only on the app name resource and the
 * system clock.
 */
public class RadioConfig {

    /**
     * Returns a new mutable list on each call, or null when the app name matches none of the three
     * known strings, so callers must check for null before use.
     */
    public static List<RadioStation> getRadioStations(Context context) {
        // The line-up is keyed by exact, case-sensitive equality with this string, so renaming the
        // app in resources without updating the checks below makes this method return null.
        String appName = context.getString(R.string.app_name);
        // Two app names share this nine-entry line-up.
        if (appName.equals("FM1Today") || appName.equals("Radio FM1")) {
            // The capacity is only an initial size hint; the list grows as entries are added.
            List<RadioStation> radioStations = new ArrayList<>(10);

            // Entry order here is the order callers receive, so this entry is always at index 0.
            radioStations.add(new RadioStation("sued", at.vienna.android.R.mipmap.bg_radio_fm1, at.vienna.android.R.mipmap.webchannel_fm1, "FM1 Süd", "Der beste Musikmix",
                    "https://www.radiofm1.ch/streaming/fm1buchs128.m3u",
                    "https://songinfo.fm1today.ch/FM1N/fm1n-current.json"));

            // Exactly one of the three seasonal entries is added, always at index 1; the Christmas
            // check runs first, and on 15 December the month is 11 and the day is 15, so the
            // Christmas entry wins.
            if (showChristmas()) {
                radioStations.add(new RadioStation("extra", at.vienna.android.R.mipmap.bg_radio_fm1_extra, at.vienna.android.R.mipmap.webchannel_christmas, "FM1 christmas", "Die schönsten Weihnachtssongs",
                        "https://www.radiofm1.ch/streaming/fm1extra128.m3u",
                        "https://songinfo.fm1today.ch/FM1Extra/fm1E-current.json"));
            } else if (showSummer()) {
                // In July the month value is 6, which lies in the summer range 5 to 8, so this
                // entry is used.
                radioStations.add(new RadioStation("extra", at.vienna.android.R.mipmap.bg_radio_fm1_extra, at.vienna.android.R.mipmap.webchannel_sommerhits, "FM1 sommerhits", "100% Sommerfeeling",
                        "https://www.radiofm1.ch/streaming/fm1extra128.m3u",
                        "https://songinfo.fm1today.ch/FM1Extra/fm1E-current.json"));
            } else {
                // Used outside both seasons, for example on 28 December or in March. All three
                // seasonal choices share the same stream and .json addresses and differ only in
                // id, images, name and slogan, so a stable id across the year is not guaranteed.
                radioStations.add(new RadioStation("love", at.vienna.android.R.mipmap.bg_radio_fm1_love, at.vienna.android.R.mipmap.webchannel_love, "FM1 love", "Die schönsten Lovesongs aller Zeiten",
                        "https://www.radiofm1.ch/streaming/fm1extra128.m3u",
                        "https://songinfo.fm1today.ch/FM1Extra/fm1E-current.json"));
            }

            // The remaining entries are added in a fixed order after the seasonal slot, with
            // indexes 2 through 8.
            radioStations.add(new RadioStation("rock", at.vienna.android.R.mipmap.bg_radio_fm1_rock, at.vienna.android.R.mipmap.webchannel_rock, "FM1 rock", "Nur die besten Rocksongs",
                    "https://www.radiofm1.ch/streaming/fm1rock128.m3u",
                    "https://songinfo.fm1today.ch/FM1Rock/fm1R-current.json"));

            radioStations.add(new RadioStation("hot", at.vienna.android.R.mipmap.bg_radio_fm1_hot, at.vienna.android.R.mipmap.webchannel_hot, "FM1 hot", "Die neusten Hits nonstop",
                    "https://www.radiofm1.ch/streaming/fm1hot128.m3u",
                    "https://songinfo.fm1today.ch/FM1Hot/fm1H-current.json"));

            // Uses the same background image, channel image, slogan and .json address as the first
            // entry, but a different stream playlist, so the two differ mainly by id, name and
            // stream.
            radioStations.add(new RadioStation("onair", at.vienna.android.R.mipmap.bg_radio_fm1, at.vienna.android.R.mipmap.webchannel_fm1, "FM1", "Der beste Musikmix",
                    "https://www.radiofm1.ch/streaming/fm1sg128.m3u",
                    "https://songinfo.fm1today.ch/FM1N/fm1n-current.json"));

            radioStations.add(new RadioStation("charts", at.vienna.android.R.mipmap.bg_radio_fm1_charts, at.vienna.android.R.mipmap.webchannel_charts, "FM1 charts", "Nur die aktuellen Charthits",
                    "https://www.radiofm1.ch/streaming/fm1charts128.m3u",
                    "https://songinfo.fm1today.ch/FM1Charts/fm1C-current.json"));

            radioStations.add(new RadioStation("8090", at.vienna.android.R.mipmap.bg_radio_fm1_80ies, at.vienna.android.R.mipmap.webchannel_8090, "FM1 80's & 90's", "Die besten Popsongs der 80er und 90er",
                    "https://www.radiofm1.ch/streaming/fm1_80_90_128.m3u",
                    "https://songinfo.fm1today.ch/FM180s90s/fm180s90s-current.json"));

            radioStations.add(new RadioStation("clubmix", at.vienna.android.R.mipmap.bg_radio_fm1_clubmix, at.vienna.android.R.mipmap.webchannel_clubmix, "FM1 in the mix", "Die Hits in the mix",
                    "https://www.radiofm1.ch/streaming/fm1clubmix128.m3u",
                    "https://songinfo.fm1today.ch/FM1ClubMix/fm1Cl-current.json"));

            radioStations.add(new RadioStation("gold", at.vienna.android.R.mipmap.bg_radio_fm1_gold, at.vienna.android.R.mipmap.webchannel_gold, "FM1 gold", "Die besten Songs aller Zeiten",
                    "https://www.radiofm1.ch/streaming/fm1gold128.m3u",
                    "https://songinfo.fm1today.ch/FM1Gold/fm1G-current.json"));

            // Nine entries are returned in this branch whatever the date.
            return radioStations;

        } else if (appName.equals("VOL.AT")) {
            // This line-up holds twenty entries; the initial capacity of 14 is only a hint.
            List<RadioStation> radioStations = new ArrayList<>(14);

            // Every entry in this branch passes an empty slogan and the same background image, so
            // only the channel image, name and addresses tell them apart.
            radioStations.add(new RadioStation("christkindl", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_christkindle, "Christkind", "", "https://webradio.antennevorarlberg.at/christkindl.m3u", "https://pix.antennevorarlberg.at/audio/playlist_christkindl.json"));
            radioStations.add(new RadioStation("rock", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_rock_radio, "Rock Radio", "", "https://webradio.antennevorarlberg.at/rock.m3u", "https://pix.antennevorarlberg.at/audio/playlist_rock.json"));
            radioStations.add(new RadioStation("partymix", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_party_mix, "Party", "", "https://webradio.antennevorarlberg.at/partymix.m3u", "https://pix.antennevorarlberg.at/audio/playlist_partymix.json"));
            radioStations.add(new RadioStation("oldies", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_oldies, "Oldies", "", "https://webradio.antennevorarlberg.at/oldies.m3u", "https://pix.antennevorarlberg.at/audio/playlist_oldies.json"));
            radioStations.add(new RadioStation("live", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_live, "Antenne Live", "", "https://webradio.antennevorarlberg.at/live.m3u", "https://pix.antennevorarlberg.at/audio/playlist_die80er.json"));
            radioStations.add(new RadioStation("dance", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_dance, "Dance Radio", "", "http://webradio.antennevorarlberg.at/Dance.m3u", "https://pix.antennevorarlberg.at/audio/playlist_dance.json"));
            radioStations.add(new RadioStation("coffeeHits", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_coffee_hits, "Coffee Hits", "", "https://webradio.antennevorarlberg.at/coffehits.m3u", "https://cdn-antenne.vol.at/audio/playlist_coffehits.json"));
            radioStations.add(new RadioStation("schlagerkult", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_schlagerkult, "Schlagerkult", "", "https://webradio.antennevorarlberg.at/schlagerkult.m3u", "https://pix.antennevorarlberg.at/audio/playlist_schlagerkult.json"));
            radioStations.add(new RadioStation("ClassicRock", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_classic_rock, "Rock", "", "https://webradio.antennevorarlberg.at/classicrock.m3u", "https://pix.antennevorarlberg.at/audio/playlist_classikrock.json"));
            radioStations.add(new RadioStation("hits", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_top_40, "Top40 Hits", "", "https://webradio.antennevorarlberg.at/hits.m3u", "https://pix.antennevorarlberg.at/audio/playlist_hits.json"));
            radioStations.add(new RadioStation("lounge", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_lounge, "Lounge", "", "https://webradio.antennevorarlberg.at/lounge.m3u", "https://pix.antennevorarlberg.at/audio/playlist_lounge.json"));
            radioStations.add(new RadioStation("lovesongs", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_love_songs, "Love Songs", "", "https://webradio.antennevorarlberg.at/lovesongs.m3u", "https://pix.antennevorarlberg.at/audio/playlist_lovesongs.json"));
            radioStations.add(new RadioStation("fresh", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_fresh, "Fresh", "", "https://webradio.antennevorarlberg.at/fresh.m3u", "https://pix.antennevorarlberg.at/audio/playlist_fresh.json"));
            radioStations.add(new RadioStation("WorkoutHits", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_workout, "Workout Hits", "", "https://webradio.antennevorarlberg.at/workout-hits.m3u", "https://pix.antennevorarlberg.at/audio/playlist_workout.json"));
            radioStations.add(new RadioStation("80er", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_90er, "80er", "", "https://webradio.antennevorarlberg.at/80er.m3u", "https://pix.antennevorarlberg.at/audio/playlist_vie_80er.json"));

            radioStations.add(new RadioStation("90er", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_90er, "90er", "", "https://webradio.antennevorarlberg.at/90er.m3u", "https://pix.antennevorarlberg.at/audio/playlist_vie_90er.json"));

            radioStations.add(new RadioStation("2000er", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_00er, "2000er", "", "https://webradio.antennevorarlberg.at/00er.m3u", "https://pix.antennevorarlberg.at/audio/playlist_vie_00er.json"));
            radioStations.add(new RadioStation("nonstop", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_nonstop, "Nonstop", "", "https://webradio.antennevorarlberg.at/nonstop.m3u", "https://cdn-antenne.vol.at/audio/playlist_nonstop.json"));
            radioStations.add(new RadioStation("disco", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_disco_hits, "Disco", "", "https://webradio.antennevorarlberg.at/disco.m3u", "https://pix.antennevorarlberg.at/audio/playlist_disco.json"));
            radioStations.add(new RadioStation("musicaItaliana", at.vienna.android.R.mipmap.bg_radio_vol_red, at.vienna.android.R.mipmap.antenne_musica_italiana, "Musica Italiana", "", "https://webradio.antennevorarlberg.at/italiana.m3u", "https://pix.antennevorarlberg.at/audio/playlist_mitaliana.json"));

            // The order of these twenty additions is the order shown to callers; there is no
            // date-dependent entry in this line-up.
            return radioStations;

        } else if (appName.equals("RadioMelody")) {
            // A single-station line-up.
            List<RadioStation> radioStations = new ArrayList<>(1);

            // Unlike the other branches, the .json address here does not follow the channel-name
            // pattern, so it cannot be derived from the stream address.
            radioStations.add(new RadioStation("radiomelody", at.vienna.android.R.mipmap.bg_radio_melody_melody, at.vienna.android.R.mipmap.webchannel_melody, "Radio Melody", "Die schönsten Schlager und grössten Oldies",
                    "https://www.radiomelody.ch/streaming/melody128.m3u", "https://player.radiomelody.ch/data/generated_content/melody/production/playlist/playlist_onair.json"));

            return radioStations;
        }
        // Reached for any app name other than the four strings compared above.
        return null;
    }

    /**
     * Covers months 3 to 9 on the zero-based scale, that is April through October, which is wider
     * than the range showSummer uses.
     */
    private static boolean isSummer() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so April is 3 and October is 9, and both ends of the range
        // are inclusive.
        int month = cal.get(Calendar.MONTH); // starts with 0
        return (month >= 3 && month <= 9);
    }

    // show christmas in december up to the 27th
    private static boolean showChristmas() {
        // Reads the current date in the device's default time zone, so the switch happens at local
        // midnight.
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Zero-based month 11 is December, and day 27 is inclusive, so the Christmas entry appears
        // from 1 to 27 December and the fallback entry returns on the 28th.
        return month == 11 && day <= 27;
    }

    /**
     * Unlike showChristmas, this helper ignores the day of the month, so the season switches
     * exactly at month boundaries.
     */
    private static boolean showSummer() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        // Months 5 to 8 are June through September, with both ends inclusive; this range never
        // overlaps December, so the order of the two checks in the caller cannot change the
        // result.
        return (month >= 5 && month <= 8);
    }

}
