/* gm labels (ar) of the inventory page; Indonesian is the page's own. */
window.VSI18n = Object.assign(window.VSI18n || {}, {"inventory":"المخزون"});
