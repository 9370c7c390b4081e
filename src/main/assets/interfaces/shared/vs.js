/* Shared by the overlay pages: the app's bridge (window.Android / window.AndroidInterface),
   labels (Indonesian, or i18n/ui.<lang>.js for en, tl, ar), and the plain view of a payload. */
var VS = (function () {
  var lang = 'id';

  function bridge() { return window.Android || window.AndroidInterface; }

  /* Calls a bridge method when the page's bridge has it (the lobby's has playFromLobby only). */
  function call(name) {
    var b = bridge(), args = [].slice.call(arguments, 1);
    if (b && typeof b[name] === 'function') return b[name].apply(b, args);
  }

  /* Loads the labels of a set ("ui", "gm") for the app's language while the page is parsed. */
  function i18n(set) {
    if (/^(en|tl|ar)$/.test(lang)) document.write('<script src="../shared/i18n/' + set + '.' + lang + '.js"></script>');
  }

  /* A button's action: the bridge method of that name. */
  function to(name) { return function () { call(name); }; }

  function t(key, text) { return (window.VSI18n || {})[key] || text; }

  function el(tag, text, parent) {
    var e = document.createElement(tag);
    if (text != null) e.textContent = text;
    if (parent) parent.appendChild(e);
    return e;
  }

  function button(text, fn, parent) {
    var b = el('button', text, parent);
    b.onclick = fn;
    return b;
  }

  function parse(data) {
    if (typeof data !== 'string') return data;
    try { return JSON.parse(data); } catch (e) { return data; }
  }

  /* One line for a value: an item's name, label, title or text, else its JSON. */
  function label(v) {
    if (v === null || typeof v !== 'object') return String(v);
    var keys = ['name', 'label', 'title', 'text', 'message', 'msg'];
    for (var i = 0; i < keys.length; i++) if (v[keys[i]] != null && typeof v[keys[i]] !== 'object') return String(v[keys[i]]);
    return JSON.stringify(v);
  }

  /* Shows a payload: plain fields as "key: value" lines, each list as items, with the page's
     buttons on each item ([[text, function (item, index)]]). */
  function render(data, box, itemButtons) {
    box.textContent = '';
    var lists = [];
    if (Array.isArray(data)) lists.push(['', data]);
    else if (data !== null && typeof data === 'object') {
      for (var k in data) {
        if (Array.isArray(data[k])) lists.push([k, data[k]]);
        else el('div', k + ': ' + (data[k] !== null && typeof data[k] === 'object' ? JSON.stringify(data[k]) : data[k]), box);
      }
    } else el('div', String(data), box);
    lists.forEach(function (list) {
      if (list[0]) el('h3', list[0], box);
      var ul = el('ul', null, box);
      list[1].forEach(function (item, i) {
        var li = el('li', label(item) + ' ', ul);
        (itemButtons || []).forEach(function (b) { button(b[0], function () { b[1](item, i); }, li); });
      });
    });
  }

  /* Defines the page's sync functions (a dotted name makes its object), which show what they are
     given in #out, and the bar's buttons ([[text, function]]). opts.on(data) runs
     first; false skips the view. */
  function page(names, opts) {
    opts = opts || {};
    var bar = document.getElementById('bar'), out = document.getElementById('out');
    (opts.buttons || []).forEach(function (b) {
      button(b[0], b[1], bar);
    });
    function sync(data) {
      data = parse(data);
      if (!opts.on || opts.on(data) !== false) render(data, out, opts.item);
      return true;
    }
    names.forEach(function (name) {
      var parts = name.split('.'), o = window;
      for (var i = 0; i < parts.length - 1; i++) o = o[parts[i]] = o[parts[i]] || {};
      o[parts[parts.length - 1]] = sync;
    });
    return sync;
  }

  var l = call('getLanguage');
  if (typeof l === 'string' && l) lang = l.toLowerCase();
  i18n('ui');
  return { bridge: bridge, call: call, to: to, i18n: i18n, t: t, el: el, button: button, parse: parse, label: label, render: render, page: page };
})();
