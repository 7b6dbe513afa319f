// WebExtension chrome.* shim: every API call is posted to the app through
// AndroidBridge.postMessage({id, api, args}); the app answers with
// window.chrome._nativeCallback(id, result) or, for large results, in chunks through
// window.chrome._nativeCallbackChunk(id, index, count, text). Events from the app call
// chrome.<namespace>.<event>._dispatch(...) and chrome.runtime._dispatchMessage(...).
(function () {
  var config = (window.__extensionConfigs || {})[window.__currentExtensionId] || {};
  var chrome = window.chrome = window.chrome || {};
  var nextId = 1;
  var pending = {};
  var chunks = {};

  function call(api, args) {
    return new Promise(function (resolve, reject) {
      var id = nextId++;
      pending[id] = {resolve: resolve, reject: reject};
      AndroidBridge.postMessage(JSON.stringify({id: id, api: api, args: args}));
    });
  }

  chrome._nativeCallback = function (id, result) {
    var p = pending[id];
    if (!p) return;
    delete pending[id];
    if (result && typeof result === 'object' && result.error) {
      chrome.runtime.lastError = {message: result.error};
      p.reject(new Error(result.error));
    } else {
      chrome.runtime.lastError = undefined;
      p.resolve(result);
    }
  };

  chrome._nativeCallbackChunk = function (id, index, count, text) {
    var parts = chunks[id] = chunks[id] || [];
    parts[index] = text;
    for (var i = 0; i < count; i++) if (parts[i] === undefined) return;
    delete chunks[id];
    chrome._nativeCallback(id, JSON.parse(parts.join('')));
  };

  function makeEvent() {
    var listeners = [];
    return {
      addListener: function (fn) { listeners.push(fn); },
      removeListener: function (fn) { var i = listeners.indexOf(fn); if (i >= 0) listeners.splice(i, 1); },
      hasListener: function (fn) { return listeners.indexOf(fn) >= 0; },
      _dispatch: function () {
        var results = [];
        for (var i = 0; i < listeners.length; i++) results.push(listeners[i].apply(null, arguments));
        return results;
      }
    };
  }

  // chrome.ns.method(args..., callback?) -> promise, with an optional trailing callback.
  function method(api) {
    return function () {
      var args = Array.prototype.slice.call(arguments);
      var cb = typeof args[args.length - 1] === 'function' ? args.pop() : null;
      var promise = call(api, args);
      if (!cb) return promise;
      promise.then(function (r) { cb(r); }, function () { cb(); });
    };
  }

  function namespace(name, methods, events) {
    var ns = chrome[name] = chrome[name] || {};
    methods.forEach(function (m) { ns[m] = method(name + '.' + m); });
    (events || []).forEach(function (e) { ns[e] = makeEvent(); });
    return ns;
  }

  var runtime = namespace('runtime', ['sendMessage', 'getPlatformInfo', 'openOptionsPage', 'setUninstallURL', 'getBrowserInfo'],
      ['onMessage', 'onInstalled', 'onStartup', 'onConnect']);
  runtime.id = config.id;
  runtime.getManifest = function () { return config.manifest; };
  runtime.getURL = function (path) {
    return 'http://127.0.0.1:' + config.port + '/' + String(path || '').replace(/^\//, '');
  };
  runtime._dispatchMessage = function (message, sender, senderStr) {
    var answered = false, result;
    var sendResponse = function (r) { answered = true; result = r; };
    runtime.onMessage._dispatch(message, sender, sendResponse);
    return answered ? result : undefined;
  };

  chrome.storage = chrome.storage || {};
  ['local', 'sync', 'session'].forEach(function (area) {
    var a = chrome.storage[area] = {};
    ['get', 'set', 'remove', 'clear', 'getBytesInUse'].forEach(function (m) { a[m] = method('storage.' + area + '.' + m); });
  });
  chrome.storage.onChanged = makeEvent();

  namespace('tabs', ['query', 'get', 'create', 'update', 'remove', 'sendMessage', 'executeScript', 'getCurrent', 'reload'],
      ['onUpdated', 'onActivated', 'onRemoved', 'onCreated']);
  namespace('scripting', ['executeScript', 'insertCSS', 'registerContentScripts', 'unregisterContentScripts']);
  namespace('userScripts', ['register', 'getScripts', 'unregister', 'update', 'configureWorld'], ['onBeforeScript']);
  namespace('notifications', ['create', 'clear', 'getAll'], ['onClicked', 'onClosed', 'onButtonClicked']);
  namespace('cookies', ['get', 'getAll', 'set', 'remove']);
  namespace('webRequest', [], ['onBeforeRequest', 'onBeforeSendHeaders', 'onHeadersReceived', 'onCompleted', 'onErrorOccurred']);
  namespace('declarativeContent', [], ['onPageChanged']);

  chrome.i18n = chrome.i18n || {
    getMessage: function (key) {
      var m = (config.messages || {})[key];
      return m ? m.message : '';
    },
    getUILanguage: function () { return navigator.language; }
  };

  if (config.isFirefox) window.browser = chrome;
})();
