// Page side of the web translator (browser.translate.WebTranslator): finds the page's text, hands
// it over as [{id, text}] and puts the translations it gets back in place, or the original again.
(function () {
    if (window.__rainseeTranslate) {
        return;
    }
    var SKIP = {SCRIPT: 1, STYLE: 1, NOSCRIPT: 1, TEXTAREA: 1, CODE: 1, PRE: 1, TEMPLATE: 1, SVG: 1};
    var items = [];
    var showing = 'original';

    function eligible(node) {
        if (!node.nodeValue || !node.nodeValue.trim()) {
            return false;
        }
        for (var el = node.parentNode; el && el.nodeType === 1; el = el.parentNode) {
            if (SKIP[el.nodeName.toUpperCase()] || el.isContentEditable) {
                return false;
            }
        }
        return true;
    }

    function setText(item, text) {
        var value = item.original;
        var lead = value.match(/^\s*/)[0];
        var tail = value.match(/\s*$/)[0];
        item.node.nodeValue = lead + text + tail;
    }

    function index() {
        var found = [];
        if (!document.body) {
            return found;
        }
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            if (node.__rainseeId === undefined && eligible(node)) {
                var item = {id: items.length, node: node, original: node.nodeValue, translation: null, pending: false};
                node.__rainseeId = item.id;
                items.push(item);
                found.push(item);
            }
        }
        return found;
    }

    function hand(list) {
        var out = [];
        for (var i = 0; i < list.length; i++) {
            if (list[i].translation === null && !list[i].pending && list[i].node.isConnected) {
                list[i].pending = true;
                out.push({id: list[i].id, text: list[i].original.trim()});
            }
        }
        return JSON.stringify(out);
    }

    function restore() {
        var count = 0;
        for (var i = 0; i < items.length; i++) {
            if (items[i].node.nodeValue !== items[i].original) {
                items[i].node.nodeValue = items[i].original;
                count++;
            }
        }
        showing = 'original';
        return count;
    }

    window.__rainseeTranslate = {
        collect: function () {
            index();
            showing = 'translated';
            return hand(items);
        },
        collectNew: function () {
            return hand(index());
        },
        collectPending: function () {
            index();
            return hand(items);
        },
        apply: function (map) {
            var count = 0;
            for (var id in map) {
                var item = items[+id];
                if (item) {
                    item.translation = map[id];
                    item.pending = false;
                    if (showing === 'translated') {
                        setText(item, item.translation);
                    }
                    count++;
                }
            }
            return count;
        },
        clear: function (ids) {
            for (var i = 0; i < ids.length; i++) {
                if (items[ids[i]]) {
                    items[ids[i]].pending = false;
                }
            }
            return ids.length;
        },
        revert: function () {
            var count = restore();
            for (var i = 0; i < items.length; i++) {
                items[i].translation = null;
                items[i].pending = false;
            }
            return count;
        },
        showOriginal: function () {
            return restore();
        },
        showTranslation: function () {
            var count = 0;
            showing = 'translated';
            for (var i = 0; i < items.length; i++) {
                if (items[i].translation !== null) {
                    setText(items[i], items[i].translation);
                    count++;
                }
            }
            return count;
        }
    };
})();
