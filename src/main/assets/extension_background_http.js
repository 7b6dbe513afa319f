// fetch() of the extension background page goes through the app's NativeHttpBridge (no CORS):
// NativeHttpBridge.request(id, {url, method, headers, hasBody, bodyBase64, credentials, redirect});
// the app answers through window.__backgroundHttpBridgeChunk(id, index, count, text) with
// {ok, status, statusText, url, redirected, headers, bodyBase64} or {ok: false, error}.
(function () {
  if (!window.NativeHttpBridge) return;
  var nextId = 1;
  var pending = {};

  window.__backgroundHttpBridgeChunk = function (id, index, count, text) {
    var p = pending[id];
    if (!p) return;
    p.parts[index] = text;
    for (var i = 0; i < count; i++) if (p.parts[i] === undefined) return;
    delete pending[id];
    var res = JSON.parse(p.parts.join(''));
    if (!res.ok && res.error) { p.reject(new TypeError(res.error)); return; }
    var bin = atob(res.bodyBase64 || '');
    var bytes = new Uint8Array(bin.length);
    for (var j = 0; j < bin.length; j++) bytes[j] = bin.charCodeAt(j);
    var response = new Response(res.status === 204 || res.status === 304 ? null : bytes,
        {status: res.status, statusText: res.statusText, headers: res.headers});
    Object.defineProperty(response, 'url', {value: res.url});
    Object.defineProperty(response, 'redirected', {value: res.redirected});
    p.resolve(response);
  };

  function toBase64(buffer) {
    var bytes = new Uint8Array(buffer), s = '';
    for (var i = 0; i < bytes.length; i++) s += String.fromCharCode(bytes[i]);
    return btoa(s);
  }

  var nativeFetch = window.fetch;
  window.fetch = function (input, init) {
    var request = new Request(input, init);
    if (!/^https?:/.test(request.url)) return nativeFetch.call(window, input, init);
    var headers = {};
    request.headers.forEach(function (v, k) { headers[k] = v; });
    var hasBody = request.method !== 'GET' && request.method !== 'HEAD';
    return (hasBody ? request.arrayBuffer() : Promise.resolve(null)).then(function (body) {
      return new Promise(function (resolve, reject) {
        var id = 'r' + (nextId++);
        pending[id] = {resolve: resolve, reject: reject, parts: []};
        NativeHttpBridge.request(id, JSON.stringify({
          url: request.url, method: request.method, headers: headers, hasBody: hasBody,
          bodyBase64: body ? toBase64(body) : '', credentials: request.credentials, redirect: request.redirect
        }));
        if (request.signal) request.signal.addEventListener('abort', function () {
          if (pending[id]) { delete pending[id]; NativeHttpBridge.cancel(id); reject(new DOMException('Aborted', 'AbortError')); }
        });
      });
    });
  };
})();
