// The script that the bundle's plain pages share: each page names itself in its <title>; this
// shows that title and the data the page was opened with (the app appends the form data to the
// address), and goes back.
var _thisForm_ = {
    onClientFormLoaded: function () {},
    onClientFormToAppear: function () {},
    onClientFormFocused: function () {},
    onClientFormUnfocused: function () {},
    onClientFormDisAppear: function () {},
    onClientFormUnloaded: function () {},
    onClientBackPressed: function () { clientEngine.back(2); }
};
document.addEventListener('DOMContentLoaded', function () {
    var bar = document.createElement('div');
    bar.style.cssText = 'height:50px;line-height:50px;background:#2E7CF6;color:#fff;text-align:center;position:relative';
    var back = document.createElement('span');
    back.textContent = '返回';
    back.style.cssText = 'position:absolute;left:12px';
    back.onclick = function () { clientEngine.back(2); };
    var title = document.createElement('span');
    title.textContent = document.title;
    bar.appendChild(back);
    bar.appendChild(title);
    var data = document.createElement('p');
    data.style.cssText = 'padding:16px;color:#333;word-break:break-all';
    data.textContent = decodeURIComponent(location.search.replace(/^\?/, ''));
    document.body.insertBefore(data, document.body.firstChild);
    document.body.insertBefore(bar, data);
});
