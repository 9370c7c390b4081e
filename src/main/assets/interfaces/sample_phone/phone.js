/* The phone page (sample_phone, alpha_phone): the phone payload as text, the media apps, and music:
   library and search through the bridge (answers come to VSMusic.onResult), library tracks played by
   the phone's player (musicPlayQueue, state in PhoneMusicSync), searched songs by the mini player. */
var music = {}, now = document.getElementById('now'), songs = document.getElementById('songs'), query = document.getElementById('query');
VS.page(['NewsRpPhoneSync', 'ViceSidePhoneSync'], {buttons: [
  [VS.t('close', 'Tutup'), VS.to('closePhone')], ['YouTube', VS.to('openYoutube')], ['Spotify', VS.to('openSpotifyWeb')], ['TikTok', VS.to('openTikTok')]]});
var controls = document.getElementById('controls');
VS.button(VS.t('library', 'Pustaka'), function () { VS.call('vsMusicLibrary', 'library', false); }, controls);
VS.button(VS.t('search', 'Cari'), function () { VS.call('vsMusicSearch', 'search', query.value); }, controls);
VS.button('▶/❚❚', function () { VS.call('musicTogglePlay'); }, controls);
VS.button('⏭', function () { VS.call('musicNext'); }, controls);
VS.button('■', function () { VS.call('musicStop'); }, controls);
function play(song, i, list) {
  if (/^https?:/.test(song.url)) VS.call('musicPlayQueue', JSON.stringify(list), i);
  else {
    VS.call('vsMusicMini', JSON.stringify({vsm: 'open', title: song.title, artist: song.artist}));
    VS.call('vsMusicMini', JSON.stringify({vsm: 'load', id: song.id, autoplay: true, title: song.title, artist: song.artist}));
  }
}
window.PhoneMusicSync = function (state) {
  music = VS.parse(state) || {};
  now.textContent = (music.current ? VS.label(music.current) : '-') + (music.playing ? ' ▶' : '');
};
window.VSMusic = {
  onResult: function (id, body) {
    var r = VS.parse(body) || {}, list = r.songs || r.tracks || [];
    VS.render(r.ok === false ? r : list, songs, [[VS.t('play', 'MAIN'), function (song, i) { play(song, i, list); }]]);
  },
  pauseExternal: function () { if (music.playing) VS.call('musicTogglePlay'); },
  phoneOpened: function () { VS.call('musicRequestState'); },
  phoneClosed: function () {},
  miniMessages: function (msgs) { VS.el('div', JSON.stringify(msgs), songs); }
};
window.XyronOverlayVisibilityChanged = function (visible) { if (visible) VS.call('musicRequestState'); };
