package at.lorlerex.radiofm1.models;

public class RadioStation {

    private String id;

    private int backgroundImage;

    private int image;

    private String name;

    private String claim;

    private String streamingUrl;

    private String currentInfoUrl;

    public RadioStation(String id, int backgroundImage, int image, String name, String claim,
                        String streamingUrl, String currentInfoUrl) {
        this.id = id;
        this.backgroundImage = backgroundImage;
        this.image = image;
        this.name = name;
        this.claim = claim;
        this.streamingUrl = streamingUrl;
        this.currentInfoUrl = currentInfoUrl;
    }

    public String getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getClaim() {
        return claim;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public String getCurrentInfoUrl() {
        return currentInfoUrl;
    }
}
