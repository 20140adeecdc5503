// Injected into a Facebook video page by UrlFragment. Hands the video player's HTML to the app's
// "App" bridge: an element whose data-store JSON holds src and videoID, with an <i> whose style
// holds the thumbnail as url('...'). That element is the first div of what is handed over, as
// FacebookScraper expects. A page without such a player is reported as private.
(function () {
    var players = document.querySelectorAll('div[data-store]');
    for (var i = 0; i < players.length; i++) {
        try {
            var store = JSON.parse(players[i].getAttribute('data-store'));
            if (store.src && store.videoID && players[i].querySelector('i[style*="url("]')) {
                App.showHtml(players[i].outerHTML);
                return;
            }
        } catch (e) {
            // Not JSON: not a player.
        }
    }
    App.privatePost();
})();
