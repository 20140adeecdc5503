// Runs the page script asset on small pages and checks what it hands to the app's "App" bridge.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('fs');
const path = require('path');
const { JSDOM } = require('jsdom');

const script = fs.readFileSync(path.join(__dirname, '../../main/assets/js/facebook_html.js'), 'utf8');

function run(body) {
    const dom = new JSDOM(body, { runScripts: 'outside-only' });
    const calls = [];
    dom.window.App = {
        showHtml: (html) => calls.push(['showHtml', html]),
        privatePost: () => calls.push(['privatePost']),
    };
    dom.window.eval(script);
    return calls;
}

test('hands the player with its data-store and thumbnail to showHtml', () => {
    const calls = run(`<div data-store='{"other":1}'><i style="background: url('x')"></i></div>
        <section><div data-store='{"videoID":"42","src":"https://v/42.mp4"}'>
        <i style="background-image: url('https://i/t.jpg')"></i></div></section>`);
    assert.strictEqual(calls.length, 1);
    assert.strictEqual(calls[0][0], 'showHtml');
    // What FacebookScraper reads: the first div's data-store, and the style of an <i> in it.
    const handed = new JSDOM(calls[0][1]).window.document;
    assert.deepStrictEqual(JSON.parse(handed.querySelector('div').getAttribute('data-store')), { videoID: '42', src: 'https://v/42.mp4' });
    assert.match(handed.querySelector('div i').getAttribute('style'), /url\('https:\/\/i\/t.jpg'\)/);
});

test('calls privatePost when the page has no player', () => {
    assert.deepStrictEqual(run(`<div data-store='{"videoID":"42","src":"s"}'>no thumbnail</div>`), [['privatePost']]);
});
